/*
 * Collects two articles through ApiClient and then checks that CollectionActivity lists them in
 * order. It also checks that a collection link opens CollectionDetailsActivity, whose WebView
 * first gets the page HTML and then script that carries the items.
 */
package com.orange.maichong.pages.collectionpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.pages.collectiondetailpage.CollectionDetailsActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshSwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    private static String rowTitle(RecyclerView list, int position) {
        // position counts only the rows Harness.rows returns for tv_title, not adapter positions.
        return ((TextView) Harness.rows(list, R.id.tv_title).get(position).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void myCollectionListsWhatICollectedAndACardOpensItsDetail() {
        Harness.login();
        // what the reader's collect button sends, for two articles
        Harness.answer(ApiClient.service.collectArticle(UserSession.TOKEN, "2", 1));
        Harness.answer(ApiClient.service.collectArticle(UserSession.TOKEN, "4", 1));

        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        RecyclerView list = ((PullToRefreshSwipeRecyclerView) collection.findViewById(R.id.refresh_layout)).getRefreshableView();
        Harness.await(() -> Harness.rows(list, R.id.tv_title).size() == 2);
        assertEquals("旧书店", rowTitle(list, 0));
        assertEquals("山中来信", rowTitle(list, 1));

        // a collection of the Find page as a card, by its link
        IntentUtils.openLink(collection, "garlalor://collection?id=1&type=0");
        CollectionDetailsActivity card = Harness.open(shadowOf(collection).getNextStartedActivity(), CollectionDetailsActivity.class);
        WebView page = card.findViewById(R.id.web_view);
        // The page frame comes first, through loadDataWithBaseURL. The items arrive later as
        // evaluated JavaScript, so that step is awaited, and the same last script must also hold a
        // second title.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("今日"));
        Harness.await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("雨夜故事"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("旧书店"));
    }
}
