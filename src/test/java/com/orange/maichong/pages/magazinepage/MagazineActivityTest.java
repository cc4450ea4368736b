/*
 * Covers the magazine page end to end: opening it from a link, filtering by column and
 * subscribing. It also covers the owner's tools for setting a headline, removing an article,
 * moving an article between columns and viewing subscribers. open goes through
 * IntentUtils.openLink from a blank activity, checks that the package manager resolves the
 * resulting intent to the magazine page, builds the page from it and waits for the header and
 * every row. list, texts and shownDialog are the shared lookups the tests use after that. Owner
 * tests wait for the session's ownership flag before opening the page.
 */
package com.orange.maichong.pages.magazinepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.pages.magazinearticlechangecolumnpage.MagazineArticleChangeColumnActivity;
import com.orange.maichong.pages.magazinesubscribepersonpage.MagazineSubscribePersonActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshPullZoomListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The magazine page as a link opens it: seed magazine 1 (夜读: owner user 4, editor user 2,
 * columns 小说 with 雨夜 and 随笔 with 山中来信, subscribed by user 1). In the list the pull
 * header is row 0, the magazine's header row 1, the articles from row 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MagazineActivityTest {

    /** Opens the magazine through its link, as any list does, and waits for its header and articles. */
    static MagazineActivity open(String id, int articles) {
        // A plain activity acts as the caller, so the intent that openLink starts can be captured
        // from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openLink(from, "garlalor://mook?id=" + id);
        Intent link = shadowOf(from).getNextStartedActivity();
        // Resolving the intent checks the manifest's link route, not just the class that the test
        // builds next.
        ResolveInfo target = from.getPackageManager().resolveActivity(link, 0);
        assertEquals(MagazineActivity.class.getName(), target.activityInfo.name);
        MagazineActivity page = Robolectric.buildActivity(MagazineActivity.class, link).setup().get();
        // The adapter holds three rows beyond the articles, including the pull header and the
        // magazine header, so with two articles the wait ends at 5. Matching the child count as
        // well requires every row to be laid out, which the tall h1600dp screen allows.
        Harness.await(() -> page.magazine != null && list(page).getAdapter().getItemCount() == articles + 3
                && list(page).getChildCount() == articles + 3);
        return page;
    }

    static RecyclerView list(MagazineActivity page) {
        return ((PullToRefreshPullZoomListView) page.findViewById(R.id.refresh_view)).getRefreshableView();
    }

    /**
     * Returns the window's text as one string, which lets tests compare positions with indexOf.
     */
    private static String texts(MagazineActivity page) {
        return Harness.texts(page.getWindow().getDecorView());
    }

    private static Dialog shownDialog() {
        // The dialog may not be up right after the click, so the test waits until one exists and
        // is showing.
        Harness.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLinkOpensTheMagazineWithItsHeaderColumnsAndArticlesFilteredByColumn() {
        MagazineActivity page = open("1", 2);
        String shown = texts(page);
        // The expected header includes the space after the editor's name, before the line break.
        assertTrue(shown, shown.contains("夜读\n主编：编辑部\n编辑：青木 \n夜里读的短篇"));
        // The subscriber count follows the button label, 1 here for the one seed subscriber.
        assertTrue(shown, shown.contains("+订 阅1"));
        // the newest article first
        assertTrue(shown, shown.indexOf("山中来信") < shown.indexOf("雨夜"));

        // The column control is looked up inside the toolbar because rows reuse the tv_column id
        // for their own move button.
        page.findViewById(R.id.toolbar).findViewById(R.id.tv_column).performClick();
        Dialog columns = shownDialog();
        // The column names arrive after the dialog opens, so the first name is awaited before the
        // others are read. With two columns, the third slot stays hidden.
        Harness.await(() -> "小说".equals(((TextView) columns.findViewById(R.id.tv_column1)).getText().toString()));
        assertEquals("随笔", ((TextView) columns.findViewById(R.id.tv_column2)).getText().toString());
        assertEquals(View.GONE, columns.findViewById(R.id.tv_column3).getVisibility());
        columns.findViewById(R.id.tv_column1).performClick();
        // Filtering to the first column leaves one article, so the row count drops from 5 to 4.
        Harness.await(() -> list(page).getAdapter().getItemCount() == 4);
        assertFalse(columns.isShowing());
        assertTrue(texts(page).contains("雨夜"));
        assertFalse(texts(page).contains("山中来信"));

        // all articles again
        page.findViewById(R.id.toolbar).findViewById(R.id.tv_column).performClick();
        shownDialog().findViewById(R.id.tv_all_article).performClick();
        // Both articles come back, giving 2 + 3 = 5 rows.
        Harness.await(() -> list(page).getAdapter().getItemCount() == 5);
    }

    @Test
    public void aReaderSubscribesAndUnsubscribes() {
        // Seed user 3 does not yet subscribe to magazine 1, so the button starts at the
        // unsubscribed label with count 1.
        Harness.login("13800000003", "123456");
        MagazineActivity page = open("1", 2);
        View root = page.getWindow().getDecorView();
        assertEquals(Collections.singletonList("+订 阅1"), Views.texts(root, R.id.subscribe_button));

        // the header is drawn again on each change: its button is looked up anew
        Harness.tap(list(page), page.findViewById(R.id.subscribe_button));
        // Subscribing changes the label and raises the count from 1 to 2 together.
        Harness.await(() -> Views.texts(root, R.id.subscribe_button).equals(Collections.singletonList("已订阅2")));
        assertTrue(UserSession.isSubscribed("1"));
        // The server's relations confirm the change outside the page.
        assertTrue(Harness.answer(ApiClient.service.getRelations(UserSession.TOKEN))
                .getJSONObject("data").getJSONArray("subscribedIds").contains("1"));

        Harness.tap(list(page), page.findViewById(R.id.subscribe_button));
        Harness.await(() -> Views.texts(root, R.id.subscribe_button).equals(Collections.singletonList("+订 阅1")));
        // After the second tap, the id is gone from the server's subscribed list.
        assertFalse(Harness.answer(ApiClient.service.getRelations(UserSession.TOKEN))
                .getJSONObject("data").getJSONArray("subscribedIds").contains("1"));
    }

    @Test
    public void theOwnerSetsAHeadlineAndTakesAnArticleOut() {
        // The owner of magazine 1 logs in, and the ownership flag is awaited so the page opens
        // with the owner's controls.
        Harness.login("13800000004", "123456");
        Harness.await(() -> UserSession.isOwnMook("1"));
        MagazineActivity page = open("1", 2);
        String shown = texts(page);
        // The article count, the management entry and the subscriber entry are expected only in
        // the owner's view.
        assertTrue(shown, shown.contains("共2篇文章") && shown.contains("管理") && shown.contains("订阅者"));

        // 雨夜, the second article, becomes the headline: it goes first, marked 头条
        Harness.swipeAndTap(list(page), 3, R.id.top_button);
        // Each owner action asks for confirmation, and the change happens only after the dialog's
        // confirm button.
        shownDialog().findViewById(R.id.tv_sure).performClick();
        Harness.await(() -> texts(page).indexOf("雨夜") < texts(page).indexOf("山中来信"));
        assertTrue(texts(page).contains("头条\n雨夜"));

        // 山中来信 is taken out of the magazine
        Harness.swipeAndTap(list(page), 3, R.id.tv_delete);
        shownDialog().findViewById(R.id.tv_sure).performClick();
        // One article remains, so the list has 1 + 3 = 4 rows.
        Harness.await(() -> list(page).getAdapter().getItemCount() == 4);
        JSONObject held = Harness.answer(ApiClient.service.getMookArticles("1", null, 1)).getJSONObject("data");
        assertEquals(1, held.getJSONArray("list").size());
        assertEquals("雨夜", held.getJSONArray("list").getJSONObject(0).getString("title"));
        // The remaining article is stored with mookArticleType 2 after being made the headline.
        assertEquals(2, held.getJSONArray("list").getJSONObject(0).getIntValue("mookArticleType"));
    }

    @Test
    public void theOwnerMovesAnArticleToAnotherColumn() {
        Harness.login("13800000004", "123456");
        Harness.await(() -> UserSession.isOwnMook("1"));
        MagazineActivity page = open("1", 2);
        // 山中来信 is in 随笔
        Harness.swipeAndTap(list(page), 2, R.id.tv_column);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MagazineArticleChangeColumnActivity.class.getName(), started.intent.getComponent().getClassName());
        // The "a" extra carries "2" for this article.
        assertEquals("2", started.intent.getStringExtra("a"));

        MagazineArticleChangeColumnActivity columns = Robolectric
                .buildActivity(MagazineArticleChangeColumnActivity.class, started.intent).setup().get();
        RecyclerView rows = columns.findViewById(R.id.column_list);
        // The column screen shows two rows, one per column of the magazine.
        Harness.await(() -> rows.getChildCount() == 2);
        // The first row is the first column, which the filter below selects.
        rows.getChildAt(0).findViewById(R.id.item_layout).performClick();
        columns.findViewById(R.id.tv_sure).performClick();
        Harness.await(columns::isFinishing);
        // The column screen finishes with result code 210.
        assertEquals(210, shadowOf(columns).getResultCode());

        // The column screen was built apart from the page, so its result is handed to the page by
        // hand with the same code, 210.
        shadowOf(page).receiveResult(started.intent, 210, null);
        page.findViewById(R.id.toolbar).findViewById(R.id.tv_column).performClick();
        shownDialog().findViewById(R.id.tv_column1).performClick();
        // Both articles now sit in the first column, so filtering on it keeps all 5 rows.
        Harness.await(() -> list(page).getAdapter().getItemCount() == 5);
        assertTrue(texts(page).contains("山中来信") && texts(page).contains("雨夜"));
    }

    @Test
    public void theOwnerSeesTheSubscribersAndFollowsOne() {
        Harness.login("13800000004", "123456");
        Harness.await(() -> UserSession.isOwnMook("1"));
        MagazineActivity page = open("1", 2);
        // The subscriber entry is inside the list, so it is tapped through the list.
        Harness.tap(list(page), page.findViewById(R.id.tv_magazine_subscribe2));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MagazineSubscribePersonActivity.class.getName(), started.getComponent().getClassName());

        MagazineSubscribePersonActivity subscribers = Robolectric
                .buildActivity(MagazineSubscribePersonActivity.class, started).setup().get();
        View root = subscribers.getWindow().getDecorView();
        // The single subscriber is not followed yet, so the follow label shows.
        Harness.await(() -> Views.texts(root, R.id.tv_follow).equals(Collections.singletonList("关注")));
        assertTrue(Harness.texts(root).contains("橙子"));

        // user 1 does not follow user 4 back: followed, not mutual
        subscribers.findViewById(R.id.tv_follow).performClick();
        Harness.await(() -> Views.texts(root, R.id.tv_follow).equals(Collections.singletonList("已关注")));
        // The owner's follow list on the server now holds user 1.
        assertTrue(Harness.answer(ApiClient.service.getRelations(UserSession.TOKEN))
                .getJSONObject("data").getJSONArray("followIds").contains("1"));
        // A second click undoes the follow, and the label returns.
        subscribers.findViewById(R.id.tv_follow).performClick();
        Harness.await(() -> Views.texts(root, R.id.tv_follow).equals(Collections.singletonList("关注")));
    }
}
