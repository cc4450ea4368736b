/*
 * Follows the button under a magazine page's intro to the screen where a user offers their own
 * articles. A reader who does not own the magazine submits an article for review, while the
 * magazine's owner reprints an article straight into it. tapReprint opens the magazine from its
 * link, waits for the button to carry the expected label and taps it inside the list. It then
 * returns the intent the page started for a result, so each test can check which screen that label
 * leads to. Server answers read through ApiClient confirm each change.
 */
package com.orange.maichong.pages.magazinecontrbutearticlepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.pages.magazinepage.MagazineActivity;
import com.orange.maichong.pages.personarticleWithsearchpage.PersonArticleWithSearchActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshPullZoomListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * My articles for a magazine, from its page's 投稿 / 转载 button. User 1's articles, newest first:
 * 灯塔 (waiting in magazine 1), 晚风, 远行.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MagazineContributeArticleActivityTest {

    /** The magazine page's button under the intro, and the screen it opens. */
    private static Intent tapReprint(String mookId, String label) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://mook?id=" + mookId));
        MagazineActivity magazine = Robolectric.buildActivity(MagazineActivity.class, link).setup().get();
        // The null check comes first because the button exists only once the header row is bound.
        // The label is compared with its leading space, as the page shows it.
        Harness.await(() -> magazine.findViewById(R.id.reprint_text) != null
                && label.equals(Views.texts(magazine.getWindow().getDecorView(), R.id.reprint_text).get(0)));
        // The button lives inside the list's rows, so Harness.tap is given the refreshable list as
        // well as the button.
        RecyclerView list = ((PullToRefreshPullZoomListView) magazine.findViewById(R.id.refresh_view)).getRefreshableView();
        Harness.tap(list, magazine.findViewById(R.id.reprint_text));
        // getNextStartedActivityForResult returns null if the page did not start a screen for a
        // result, which would fail the .intent access.
        return shadowOf(magazine).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aReaderSubmitsOneOfTheirArticlesToAMagazine() {
        Harness.login();
        // This user does not own magazine 1, so its button reads as a submission and leads to the
        // contribute screen.
        Intent intent = tapReprint("1", " 投稿");
        assertEquals(MagazineContributeArticleActivity.class.getName(), intent.getComponent().getClassName());
        MagazineContributeArticleActivity page = Robolectric
                .buildActivity(MagazineContributeArticleActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) ((PullToRefreshBase<?>) page.findViewById(R.id.refresh_list)).getRefreshableView();
        // Rows follow the order in the class note: the first article is already waiting, and the
        // other two can still be submitted.
        Harness.await(() -> Views.texts(list, R.id.tv_search_subscribe).equals(Arrays.asList("审稿中", "投稿", "投稿")));

        // Index 2 is the third row, 远行. The wait then sees its label change to the waiting one.
        Views.all(list, R.id.tv_search_subscribe).get(2).performClick();
        Harness.await(() -> Views.texts(list, R.id.tv_search_subscribe).equals(Arrays.asList("审稿中", "投稿", "审稿中")));
        JSONArray mine = Harness.answer(ApiClient.service.getMySubmissions(UserSession.TOKEN, "1"))
                .getJSONObject("data").getJSONArray("list");
        // The submission for article 5 is stored with status 0. The JSON text is the assertion
        // message, so a failure shows what the server held.
        assertTrue(mine.toJSONString(), mine.toJSONString().contains("{\"articleId\":5,\"status\":0}"));

        // a waiting one is not submitted again
        Views.all(list, R.id.tv_search_subscribe).get(0).performClick();
        // This is asserted without a wait, because the labels must stay as they were right after
        // the click.
        assertEquals(Arrays.asList("审稿中", "投稿", "审稿中"), Views.texts(list, R.id.tv_search_subscribe));
    }

    @Test
    public void theOwnerReprintsTheirArticleIntoTheirMagazine() {
        Harness.login();
        // The ownership flag loads after login, so it is awaited before the page decides which
        // button to show.
        Harness.await(() -> UserSession.isOwnMook("2"));
        // For a magazine the user owns, the same button reads as reprint and opens the personal
        // article list instead.
        Intent intent = tapReprint("2", " 转载");
        assertEquals(PersonArticleWithSearchActivity.class.getName(), intent.getComponent().getClassName());
        PersonArticleWithSearchActivity page = Robolectric
                .buildActivity(PersonArticleWithSearchActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) ((PullToRefreshBase<?>) page.findViewById(R.id.pull_to_refresh)).getRefreshableView();
        Harness.await(() -> Views.texts(list, R.id.tv_search_subscribe).equals(Arrays.asList("转载", "转载", "转载")));

        // Index 1 is the second of the user's articles, 晚风, which the server list is then searched
        // for.
        Views.all(list, R.id.tv_search_subscribe).get(1).performClick();
        Harness.await(() -> Views.texts(list, R.id.tv_search_subscribe).equals(Arrays.asList("转载", "已收录", "转载")));
        // This reads the first page of magazine 2's articles from the server.
        String held = Harness.answer(ApiClient.service.getMookArticles("2", null, 1)).getJSONObject("data").toJSONString();
        assertTrue(held, held.contains("晚风"));
    }
}
