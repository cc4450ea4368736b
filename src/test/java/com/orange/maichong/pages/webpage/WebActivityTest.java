package com.orange.maichong.pages.webpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.orange.maichong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void anAppLinkOpensTheWebPageAtItsAddress() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://web?https://www.app.example/guide?title=新手指南"));
        assertEquals(WebActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("https://www.app.example/guide?title=新手指南", shadowOf(web).getLastLoadedUrl());
        assertEquals("新手指南", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
    }
}
