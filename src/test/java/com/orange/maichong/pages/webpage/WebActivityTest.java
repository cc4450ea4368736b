package com.orange.maichong.pages.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.pages.matchpage.MatchListActivity;
import com.orange.maichong.pages.matchpage.MatchLoginActivity;
import com.orange.maichong.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void anAppLinkOpensTheWebPageAtItsAddress() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://web?https://www.app.example/guide?title=新手指南"));
        // The package manager resolving the link to WebActivity shows the link is routed to this
        // screen.
        assertEquals(WebActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // Everything after "web?" is loaded as the address, its query included, and the title
        // parameter becomes the page title.
        assertEquals("https://www.app.example/guide?title=新手指南", shadowOf(web).getLastLoadedUrl());
        assertEquals("新手指南", ((TextView) page.findViewById(R.id.title_text)).getText().toString());

        // the page is shared through the share panel; no platform is installed here
        page.findViewById(R.id.iv_web_share).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof ShareDialog);
        assertTrue(panel.isShowing());
        // No share platform is installed, so choosing one closes the panel.
        panel.findViewById(R.id.fl_share_weibo).performClick();
        // Runs the main looper's pending work so the panel's closing takes effect before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
    }

    @Test
    public void appLinksInThePageOpenTheirScreenAndTheContestHooksTheirPages() {
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebActivity.class).putExtra("url", "https://www.app.example/guide")).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // True means the page took the link: an app link starts a screen carrying the same data,
        // while an ordinary https address is left to the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "garlalor://user?id=2"));
        assertEquals("garlalor://user?id=2", shadowOf(page).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.app.example/other"));

        // Contest callback "0" opens the contest login; any other value here, such as "2", opens
        // the contest list with that number in the match extra.
        page.new JsBridge().nativeCallback("competition", "0");
        assertEquals(MatchLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.new JsBridge().nativeCallback("competition", "2");
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(MatchListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("match", 0));
    }

    @Test
    public void onlyTheAppsOwnPagesAreGivenTheLoginToken() {
        Harness.login();
        // One address on another host and one on the app's own host; own is decided by the host
        // text.
        for (String address : new String[]{"https://elsewhere.example/page", "https://www.app.example/match?id=1"}) {
            WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("garlalor://web?" + address))).setup().get();
            WebView web = page.findViewById(R.id.web_view);
            boolean own = address.contains("app.example");
            // The token header is sent only when loading the app's own page.
            assertEquals(own, shadowOf(web).getLastAdditionalHttpHeaders().containsKey("token"));
            // The login callback names a JavaScript function: the app's own page gets it called
            // with the token, while the other page's last loaded URL stays its address.
            page.new JsBridge().nativeCallback("login", "onToken");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(own ? "javascript:onToken('" + UserSession.TOKEN + "');" : address, shadowOf(web).getLastLoadedUrl());
        }
    }
}
