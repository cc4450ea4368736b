/*
 * Follows the contest from the home screen's Find tab into the contest web page. The page calls
 * back into native code through its JavaScript bridge, here called directly. "competition" with
 * "1" opens the user's entries, and "0" goes through a login gate that leads to the story-type
 * page once the user has logged in. Results between activities are handed over by hand.
 */
package com.orange.maichong.pages.matchpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.pages.mainpage.MainActivity;
import com.orange.maichong.settings.UserSession;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class WebMatchActivityTest {

    @Test
    public void theFindTabsContestOpensTheContestPageAndMyEntries() {
        Harness.login();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_main_find).performClick();
        // Polls the main looper in 20 ms steps for up to 10 seconds, until the contest image
        // exists and carries a tag, which it has once the contest has loaded.
        long end = System.currentTimeMillis() + 10000;
        while (home.findViewById(R.id.iv_match) == null || home.findViewById(R.id.iv_match).getTag() == null) {
            assertTrue("the Find tab shows no contest", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        home.findViewById(R.id.iv_match).performClick();
        WebMatchActivity page = Harness.open(shadowOf(home).getNextStartedActivity(), WebMatchActivity.class);
        WebView web = page.findViewById(R.id.web_view);
        // The contest page loads the URL for contest 1.
        assertEquals("https://www.app.example/match?id=1", shadowOf(web).getLastLoadedUrl());

        // the page's "my entries" button
        page.new JsBridge().nativeCallback("competition", "1");
        // Only the logged-in user's entries are listed; "雨夜长谈" belongs to another account.
        MatchListActivity list = Harness.open(shadowOf(page).getNextStartedActivity(), MatchListActivity.class);
        Harness.await(() -> Harness.texts(list.findViewById(R.id.list)).contains("守灯人"));
        String shown = Harness.texts(list.findViewById(R.id.list));
        assertTrue(shown, shown.contains("远行记"));
        assertFalse(shown, shown.contains("雨夜长谈"));
    }

    @Test
    public void takingPartAsksForALoginThenOpensTheStoryType() {
        // No login happens in this test, so taking part must go through the gate.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebMatchActivity.class)
                .putExtra("url", "https://www.app.example/match?id=1");
        WebMatchActivity page = Robolectric.buildActivity(WebMatchActivity.class, intent).setup().get();
        page.new JsBridge().nativeCallback("competition", "0");
        MatchLoginActivity gate = Harness.open(shadowOf(page).getNextStartedActivity(), MatchLoginActivity.class);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // While the login prompt shows, the gate starts nothing.
        assertEquals(null, shadowOf(gate).getNextStartedActivity());

        // Choosing phone login starts the login page for a result.
        prompt.findViewById(R.id.iv_login_phone).performClick();
        ShadowActivity.IntentForResult login = shadowOf(gate).getNextStartedActivityForResult();
        LoginActivity loginPage = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) loginPage.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) loginPage.findViewById(R.id.et_login_password)).setText("123456");
        loginPage.findViewById(R.id.tv_login).performClick();
        Harness.await(loginPage::isFinishing);
        assertTrue(UserSession.isLogin());

        // The login page's result code is passed back to the gate by hand, with no data intent.
        shadowOf(gate).receiveResult(login.intent, shadowOf(loginPage).getResultCode(), null);
        Harness.open(shadowOf(gate).getNextStartedActivity(), MatchSelectActivity.class);
        // After a login, the gate opens the story-type page and closes itself.
        assertTrue(gate.isFinishing());
    }
}
