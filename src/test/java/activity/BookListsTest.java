/*
 * Checks the two book lists of DefaultPookActivity, latest updated and most subscribed, which
 * share one ViewPager and are switched by a tab. Also checks a topic's book list in
 * FindBookActivity, opened from the topic's link.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class BookListsTest {

    /** The page of the pager in view (both pages are made at once, the first one first). */
    private static View shown(ViewPager pager) {
        // Relies on the pager's children being in page order, so the current item's index picks
        // its page.
        return pager.getChildAt(pager.getCurrentItem());
    }

    @Test
    public void showsTheLatestUpdatedAndTheMostSubscribedBooks() {
        DefaultPookActivity lists = Robolectric.buildActivity(DefaultPookActivity.class).setup().get();
        ViewPager pager = lists.findViewById(R.id.vp_find_topic);
        Harness.await(() -> Views.texts(shown(pager), R.id.tv_book_title).size() == 3);
        assertEquals(Arrays.asList("晚风集", "雨夜集", "山中书"), Views.texts(shown(pager), R.id.tv_book_title));

        // The rank tab shows the most-subscribed books, ordered by subscriber count: 2, 1, 1.
        lists.findViewById(R.id.ll_find_rank).performClick();
        Harness.await(() -> Views.texts(shown(pager), R.id.tv_book_author_name).size() == 3);
        assertEquals(Arrays.asList("远山/著", "青木/著", "橙子/著"), Views.texts(shown(pager), R.id.tv_book_author_name));
        assertEquals(Arrays.asList("2", "1", "1"), Views.texts(shown(pager), R.id.tv_book_fans_count));
        // Tapping the top-ranked book opens its link, book 2, which then opens as a book page.
        Views.all(shown(pager), R.id.fl_click).get(0).performClick();
        Intent open = shadowOf(lists).getNextStartedActivity();
        assertEquals("garlalor://pook?id=2", open.getDataString());
        Harness.open(open, BookActivity.class);
    }

    @Test
    public void showsATopicsBooks() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://party/pook?id=2"));
        // Scoping the link to the app's package makes the party link resolve to FindBookActivity.
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        FindBookActivity topic = Harness.open(link, FindBookActivity.class);
        View list = topic.findViewById(R.id.lv_party_article);
        Harness.await(() -> Views.texts(list, R.id.tv_title).size() == 2);
        // The first title field holds the topic's own heading above the two books.
        assertEquals("写信的书", Views.texts(list, R.id.tv_find_article_title).get(0));
        assertEquals(Arrays.asList("山中书", "雨夜集"), Views.texts(list, R.id.tv_title));
        assertEquals(Arrays.asList("远山著", "青木著"), Views.texts(list, R.id.tv_author));
        TextView stats = (TextView) Views.all(list, R.id.tv_desc).get(0);
        // Each book's stats line joins subscriber count, chapter count and last update, separated
        // by three spaces.
        assertEquals("订阅:2   篇数:2   最后更新:2025.12.08", stats.getText().toString());
    }
}
