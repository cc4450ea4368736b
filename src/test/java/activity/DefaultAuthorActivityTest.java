/*
 * Checks the Find page's older list screens against server seed data: the most-read article list,
 * the author pager sorted by update and by ranking, and a topic's author list opened from a deep
 * link. Each test builds or opens the activity, waits until the expected row count shows, compares
 * the visible texts in screen order, then clicks a row and checks the data URI of the intent it
 * starts.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Find page's old lists: more articles, authors by update and by ranking, a topic's authors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class DefaultAuthorActivityTest {

    @Test
    public void moreArticlesAreTheMostReadFirstAndOpenByTheirLinks() {
        // setup() takes the activity through create, start and resume, so its load request has
        // already started when the list is read.
        DefaultArticleActivity page = Robolectric.buildActivity(DefaultArticleActivity.class).setup().get();
        View list = page.findViewById(R.id.lv_default_article);
        // Ten rows are awaited before anything is read, since the list fills asynchronously.
        Harness.await(() -> Views.texts(list, R.id.tv_hot_name).size() == 10);
        assertEquals(Arrays.asList("山中来信", "冬至", "雨夜", "旧书店", "海边的诗"),
                Views.texts(list, R.id.tv_hot_name).subList(0, 5));
        assertEquals("800", Views.texts(list, R.id.tv_hot_read_num).get(0));
        // its read time: 63 words, a minute
        assertEquals("1分钟", Views.texts(list, R.id.tv_main_hot_readTime).get(0));

        // The second row is clicked, and its link carries that row's own article id, so the test
        // distinguishes opening by link from opening by position.
        Views.all(list, R.id.ll_hot).get(1).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals("garlalor://article/get?id=6", open.getDataString());
    }

    @Test
    public void anArticleFromNoMagazineHasTheDefaultBlueBar() {
        DefaultArticleActivity page = Robolectric.buildActivity(DefaultArticleActivity.class).setup().get();
        View list = page.findViewById(R.id.lv_default_article);
        Harness.await(() -> Views.texts(list, R.id.tv_hot_name).size() == 10);
        View bar = Views.all(list, R.id.tv_hot_color).get(0);
        // The expected value comes from the color1 resource, so a change to that resource does not
        // break the test; the cast only works while the bar's background is a plain ColorDrawable.
        assertEquals(page.getResources().getColor(R.color.color1), ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void authorsByUpdateAndByRankingEachWithTheirNewestArticles() {
        DefaultAuthorActivity page = Robolectric.buildActivity(DefaultAuthorActivity.class).setup().get();
        ViewPager pager = page.findViewById(R.id.vp_find_topic);
        // The pager's first child holds the by-update page.
        Harness.await(() -> Views.texts(pager.getChildAt(0), R.id.tv_find_author_name).size() == 5);
        // by update: whose article is newest first
        assertEquals(Arrays.asList("橙子", "编辑部", "青木", "远山", "长歌"), Views.texts(pager.getChildAt(0), R.id.tv_find_author_name));
        // Only the first two article titles, which belong to the first author, are checked.
        assertEquals(Arrays.asList("灯塔", "晚风"), Views.texts(pager.getChildAt(0), R.id.tv_find_author_article_title).subList(0, 2));

        page.findViewById(R.id.ll_find_rank).performClick();
        // The ranking page appears as a second pager child only after the tab click, so the child
        // count is awaited before getChildAt(1) is read.
        Harness.await(() -> pager.getChildCount() == 2 && Views.texts(pager.getChildAt(1), R.id.tv_find_author_name).size() == 5);
        // by ranking: the praise of their articles, most first
        assertEquals(Arrays.asList("远山", "编辑部", "青木", "橙子", "长歌"), Views.texts(pager.getChildAt(1), R.id.tv_find_author_name));
        // Clicking the first ranked author opens that user's link by id.
        Views.all(pager.getChildAt(1), R.id.ll_party_author_click).get(0).performClick();
        assertEquals("garlalor://user?id=3", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTopicsAuthorsOpenByItsLink() {
        // The page is started by an ACTION_VIEW intent with a garlalor URI, as an outside link
        // would start it.
        FindAuthorActivity page = Harness.open(new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://party/author?id=1")),
                FindAuthorActivity.class);
        View list = page.findViewById(R.id.lv_party_article);
        Harness.await(() -> Views.texts(list, R.id.tv_find_author_name).size() == 2);
        assertEquals("写夜晚的人", Views.texts(list, R.id.tv_find_article_title).get(0));
        assertEquals(Arrays.asList("青木", "远山"), Views.texts(list, R.id.tv_find_author_name));
        // fans counted from the follows: 青木 has one (橙子)
        assertEquals(true, Views.texts(list, R.id.tv_find_author_title).get(0).endsWith("北京北京 粉丝1"));
        // Index 1 is the second author row, whose click opens that author's user link.
        Views.all(list, R.id.ll_article_author_click).get(1).performClick();
        assertEquals("garlalor://user?id=3", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
