/*
 * Opens today's reading page with tag 0, waits for its two items, checks their titles and
 * underline labels, and checks that clicking the first item starts a screen for that item's app
 * link.
 */
package com.orange.maichong.pages.todaymainpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodayMainActivityTest {

    @Test
    public void todaysItemsOpenWhatTheyLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayMainActivity.class).putExtra("tag", 0);
        TodayMainActivity page = Robolectric.buildActivity(TodayMainActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        // Items load asynchronously; the test waits for exactly two titles before reading them.
        Harness.await(() -> Views.texts(root, R.id.tv_title).size() == 2);
        assertEquals(Arrays.asList("今天读：冬至", "今天读：海边的诗"), Views.texts(root, R.id.tv_title));
        assertEquals(Arrays.asList("今日推荐", "诗歌"), Views.texts(root, R.id.underline_text));

        Views.all(root, R.id.ll_item).get(0).performClick();
        // The started intent carries the link as its data; for the first item that is article 6.
        assertEquals("garlalor://article/get?id=6", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
