/*
 * Robolectric tests of the search page, driven the way a user searches: a keyword is typed into
 * the search field and Enter is pressed. The answer arrives asynchronously, so each test polls the
 * main looper through Harness.await until the expected views appear. A search fills four sections
 * (articles, magazines, books, authors), and a section with no hits shows its empty label instead.
 * One test checks that a search can run again on the same page and that tapping a hit starts a
 * view intent. Another checks that a female author gets her label in the results and in the full
 * author list, and a third that an empty keyword is refused with a toast.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.Views;
import com.orange.garlalor.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SearthActivityTest {

    /**
     * Only an Enter key-down is dispatched and no key-up follows; the tests expect that single
     * event to start the search.
     */
    private static void search(SearthActivity page, String keyword) {
        EditText input = page.findViewById(R.id.et_find_search);
        input.requestFocus();
        // Robolectric's activity reports the focused view only as told
        shadowOf(page).setCurrentFocus(input);
        input.setText(keyword);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchesTheFourKindsAndOpensAResult() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the first search.
        SearthActivity page = Robolectric.buildActivity(SearthActivity.class).setup().get();
        // The results scroll view stays GONE until an answer is shown, as the empty-keyword test
        // checks.
        View results = page.findViewById(R.id.layout_scrollView);
        search(page, "夜");
        // The answer comes back off the main thread, so the first search is complete once the
        // results view turns visible.
        Harness.await(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("雨夜"), Views.texts(results, R.id.tv_search_article_title1));
        assertEquals(Arrays.asList("夜读"), Views.texts(results, R.id.tv_magazine_title1));
        assertEquals(Arrays.asList("雨夜集"), Views.texts(results, R.id.tv_book_title1));
        // No author matches this keyword, so the author section shows its empty label and not a
        // row.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_author_empty).getVisibility());

        // Searching again on the same page leaves the results view visible and the old rows in
        // place. The wait below therefore checks for the new content, such as the changed empty
        // labels and the new article title, since waiting on visibility alone would pass at once.
        search(page, "山");
        Harness.await(() -> page.findViewById(R.id.tv_author_empty).getVisibility() == View.GONE
                && page.findViewById(R.id.tv_magazine_empty).getVisibility() == View.VISIBLE
                && Views.texts(results, R.id.tv_search_article_title1).equals(Arrays.asList("山中来信")));
        assertEquals("远山", ((TextView) page.findViewById(R.id.tv_find_author_name1)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_magazine_empty).getVisibility());

        // The first article row now holds the article found for this keyword, and the intent it
        // starts carries that article's id 2.
        page.findViewById(R.id.ll_article1).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("garlalor://article/get?id=2", open.getDataString());
    }

    @Test
    public void aFemaleAuthorShowsTheFemaleLabel() {
        // Each test builds a fresh page, so no earlier search result is shown.
        SearthActivity page = Robolectric.buildActivity(SearthActivity.class).setup().get();
        search(page, "橙");
        Harness.await(() -> "橙子".equals(((TextView) page.findViewById(R.id.tv_find_author_name1)).getText().toString()));
        // getCreatedFromResId compares the resource the gender icon was loaded from, not its
        // pixels.
        assertEquals(R.mipmap.female_label, shadowOf(((ImageView) page.findViewById(R.id.iv_find_author_gender1))
                .getDrawable()).getCreatedFromResId());

        // The author section's "more" link opens the full author list in lv_search, which fills
        // asynchronously, so the test waits for a first gender icon there.
        page.findViewById(R.id.tv_search_author_more).performClick();
        View list = page.findViewById(R.id.lv_search);
        Harness.await(() -> !Views.all(list, R.id.iv_find_author_gender1).isEmpty());
        assertEquals(R.mipmap.female_label, shadowOf(((ImageView) Views.all(list, R.id.iv_find_author_gender1).get(0))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyKeywordIsRefusedWithoutAsking() {
        SearthActivity page = Robolectric.buildActivity(SearthActivity.class).setup().get();
        search(page, "");
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.layout_scrollView).getVisibility());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
