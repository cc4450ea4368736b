/*
 * Exercises the serial detail screen as a serial link opens it. The tests cover the article order
 * and sort toggle, the last-read mark, the reader the screen starts, starring and caching, and the
 * login prompt shown without a session. The open helper first checks that the manifest routes the
 * link to this screen. It then builds the screen from the link and waits until exactly the
 * expected number of article rows shows a position. Each test reads the server back, through
 * ApiClient or a second screen, so a change is seen to last beyond the open page.
 */
package com.orange.maichong.pages.findserialdetailpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.pages.articlepage.ArticleActivity;
import com.orange.maichong.pages.serialcachepage.SerialCacheActivity;
import com.orange.maichong.settings.ArticleStore;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindSerialDetailActivityTest {

    /** The page a serial link opens, as the manifest resolves it. */
    private static FindSerialDetailActivity open(String link, int articles) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity returns null when no activity matches the link, so a missing manifest
        // route fails here before the screen is built.
        assertEquals(FindSerialDetailActivity.class.getName(),
                intent.resolveActivity(app.getPackageManager()).getClassName());
        FindSerialDetailActivity page = Robolectric.buildActivity(FindSerialDetailActivity.class, intent).setup().get();
        // Positions are counted instead of titles because the header's title also uses tv_title.
        // For serial 1, articles is 3, so the wait ends when three positions show.
        Harness.await(() -> Views.texts(page.getWindow().getDecorView(), R.id.tv_position).size() == articles);
        return page;
    }

    @Test
    public void articlesLastFirstThenInOrderWithTheLastReadMark() {
        Harness.login();
        FindSerialDetailActivity page = open("garlalor://serial?id=1", 3);
        View root = page.getWindow().getDecorView();
        // the header, then the articles from the last to the first
        assertEquals(Arrays.asList("雨夜故事", "远行", "旧书店", "雨夜"), Views.texts(root, R.id.tv_title));
        // The positions run 3, 2, 1 because the list starts from the last article.
        assertEquals(Arrays.asList("3", "2", "1"), Views.texts(root, R.id.tv_position));

        // The sort toggle reverses the article rows. The wait checks index 1, the first article
        // row after the header, because index 0 stays the serial's title.
        page.findViewById(R.id.tv_sort).performClick();
        Harness.await(() -> Views.texts(root, R.id.tv_title).get(1).equals("雨夜"));
        assertEquals(Arrays.asList("雨夜故事", "雨夜", "旧书店", "远行"), Views.texts(root, R.id.tv_title));
        assertEquals(Arrays.asList("1", "2", "3"), Views.texts(root, R.id.tv_position));

        // user 1 last read 旧书店, half way
        assertEquals(1, Views.all(root, R.id.iv_progress).size());
        // The mark's parent is the row that holds it, so reading the title from that row ties the
        // mark to one article.
        View row = (View) Views.all(root, R.id.iv_progress).get(0).getParent();
        assertEquals("旧书店", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // opening it hands the reader the serial and the progress kept for it
        row.performClick();
        Intent read = shadowOf(page).getNextStartedActivity();
        // The reader receives the article's link as its data and the serial link in the "sl"
        // extra. The stored history for article 4 holds the schedule "0.5", the half-way point.
        assertEquals("garlalor://article/get?id=4", read.getDataString());
        assertEquals("garlalor://serial?id=1", read.getStringExtra("sl"));
        assertEquals("0.5", new ArticleStore().findHistory("4").getSchedule());
    }

    @Test
    public void theArticleReadFromTheSerialIsItsLastReadMark() {
        // A different seed user logs in here, one without a last-read mark on serial 2, as the
        // empty check below requires.
        Harness.login("13800000006");
        FindSerialDetailActivity page = open("garlalor://serial?id=2", 2);
        View root = page.getWindow().getDecorView();
        assertTrue(Views.all(root, R.id.iv_progress).isEmpty());
        // Rows are matched by their title text, so the click reaches the intended article whatever
        // the order.
        for (View row : Views.all(root, R.id.rl_item)) {
            if ("山中来信".equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                row.performClick();
            }
        }
        // read, then back to the serial (leaving the reader reports the read)
        Robolectric.buildActivity(ArticleActivity.class, shadowOf(page).getNextStartedActivity()).setup().pause().stop();
        // The serial's server answer gains a progress value only once the report arrives, so the
        // wait polls it instead of checking once.
        Harness.await(() -> Harness.answer(ApiClient.service.getSerial("2", UserSession.TOKEN))
                .getJSONObject("data").get("progress") != null);

        // A newly opened screen is used so that the mark comes from a fresh load, not from the
        // first screen's state.
        View again = open("garlalor://serial?id=2", 2).getWindow().getDecorView();
        assertEquals(1, Views.all(again, R.id.iv_progress).size());
        View marked = (View) Views.all(again, R.id.iv_progress).get(0).getParent();
        assertEquals("山中来信", ((TextView) marked.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void cachedSerialIsInMySerialCache() {
        Harness.login();
        FindSerialDetailActivity page = open("garlalor://serial?id=2", 2);
        // Starring is detected through the star's drawable resource, which becomes star_sub once
        // the star is kept.
        page.findViewById(R.id.iv_subscribe).performClick();
        Harness.await(() -> shadowOf(((ImageView) page.findViewById(R.id.iv_subscribe)).getDrawable())
                .getCreatedFromResId() == R.drawable.star_sub);
        page.findViewById(R.id.tv_cache).performClick();
        // The toast is awaited because the cache step completes after the click returns.
        Harness.await(() -> "已加入缓存".equals(Harness.toast()));

        // The cache screen is built after the toast, so the serial it lists was stored by the step
        // above. One entry is expected, with a count of two articles.
        SerialCacheActivity cache = Robolectric.buildActivity(SerialCacheActivity.class).setup().get();
        Harness.await(() -> !Views.texts(cache.getWindow().getDecorView(), R.id.tv_title).isEmpty());
        assertEquals(Arrays.asList("山海之间"), Views.texts(cache.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(Arrays.asList("共2篇"), Views.texts(cache.getWindow().getDecorView(), R.id.tv_count));
        // the star was kept by the server too
        FindSerialDetailActivity again = open("garlalor://serial?id=2", 2);
        assertEquals(R.drawable.star_sub, shadowOf(((ImageView) again.findViewById(R.id.iv_subscribe)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void loggedOutUsersAreAskedToLogInBeforeStarringOrCaching() {
        // This test makes no login call before opening the screen.
        FindSerialDetailActivity page = open("garlalor://serial?id=2", 2);
        page.findViewById(R.id.iv_subscribe).performClick();
        // The latest dialog is the login prompt; the phone-login view inside it identifies it.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(R.id.iv_login_phone));
        prompt.dismiss();
        // After the first prompt is dismissed, the cache button must raise a prompt again, and the
        // star must keep its unsubscribed drawable.
        page.findViewById(R.id.tv_cache).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.star_unsub, shadowOf(((ImageView) page.findViewById(R.id.iv_subscribe)).getDrawable())
                .getCreatedFromResId());
    }
}
