/*
 * Robolectric tests of the theme screens. A theme is opened by its subject link, resolved through
 * the manifest with Harness.open, and its header and works list are checked. Its image can be
 * saved to a file and shared. One test taps the works and the footer to check where each leads,
 * and another goes from the themes list through the calendar and month page to a single theme. A
 * last test checks the product feed fragment, which shows the newest theme with one row per work
 * and opens the theme from its image. Lists fill asynchronously, so each check first waits with
 * Harness.await on a row count.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fragment.ProductFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ThemeActivityTest {

    /**
     * Builds a VIEW intent for the subject link with this id. Harness.open fails unless the
     * manifest sends that intent to ThemeActivity.
     */
    static ThemeActivity openTheme(String id) {
        return Harness.open(new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://subject?id=" + id)), ThemeActivity.class);
    }

    @Test
    public void aDayThemeByItsLinkShowsItsWorks() {
        ThemeActivity page = openTheme("1");
        View list = page.findViewById(R.id.lv_theme);
        // The works arrive asynchronously; theme 1 has four, so the test waits until all four
        // title rows exist.
        Harness.await(() -> Views.texts(list, R.id.tv_theme_item_title).size() == 4);
        assertEquals("雨夜读书", ((TextView) page.findViewById(R.id.tv_header_theme_title)).getText().toString());
        assertEquals(Arrays.asList("雨夜", "夜读", "雨夜集", "海边的诗"), Views.texts(list, R.id.tv_theme_item_title));
        // The author line's suffix follows the kind of work: 文 for the article and poem, 编 for the
        // magazine, 著 for the book.
        assertEquals(Arrays.asList("青木/文", "编辑部/编", "青木/著", "远山/文"), Views.texts(list, R.id.tv_theme_item_author));
    }

    @Test
    public void aSubjectLinkWithoutAnIdOpensAnEmptyTheme() {
        // A subject link without an id still reaches ThemeActivity.
        ThemeActivity page = Harness.open(new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://subject")), ThemeActivity.class);
        // Checked right after open, which has idled the main looper once; the list holds no work
        // rows.
        assertEquals(0, Views.texts(page.findViewById(R.id.lv_theme), R.id.tv_theme_item_title).size());
    }

    @Test
    public void aThemesImageIsSavedAsAFileAndShared() {
        // Theme 3 has a single work, so one title row marks that the page is loaded.
        ThemeActivity page = openTheme("3");
        Harness.await(() -> Views.texts(page.findViewById(R.id.lv_theme), R.id.tv_theme_item_title).size() == 1);
        page.findViewById(R.id.iv_save).performClick();
        // The save runs asynchronously and reports through a toast whose text is the prefix 图片已保存到
        // followed by the file's path.
        Harness.await(() -> Harness.toast() != null && Harness.toast().startsWith("图片已保存到"));
        // The prefix is six characters, so substring(6) leaves only the path of the saved image.
        File saved = new File(Harness.toast().substring("图片已保存到".length()));
        assertTrue(saved.length() > 0);

        // Sharing shows a dialog; the test waits until one is on screen.
        page.findViewById(R.id.iv_share).performClick();
        Harness.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWorkOfTheThemeOpensByItsLinkAndTheFooterOpensAllThemes() {
        ThemeActivity page = openTheme("1");
        // performItemClick counts positions in the inner ListView, so the refreshable view is
        // taken out of the pull-to-refresh wrapper.
        ListView list = ((com.orange.maichong.widget.pullTorefresh.PullToRefreshListView) page.findViewById(R.id.lv_theme)).getRefreshableView();
        // With two rows ahead of the works, the four works sit at positions 2 to 5. Position 3 is
        // the second work, the magazine 夜读, which opens its mook link.
        Harness.await(() -> Views.texts(list, R.id.tv_theme_item_title).size() == 4);
        // the list's own row and the header come first
        list.performItemClick(null, 3, 0);
        assertEquals("garlalor://mook?id=1", shadowOf(page).getNextStartedActivity().getDataString());
        // Position 6 lies past the four works and starts no screen.
        list.performItemClick(null, 6, 0);
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // The footer is found by its text, and the intent it starts must reach ThemesActivity.
        tap(list, page.getString(R.string.old_theme_more));
        Harness.open(shadowOf(page).getNextStartedActivity(), ThemesActivity.class);
    }

    @Test
    public void theThemesShowNewestFirstAndTheCalendarOpensAMonth() {
        // The themes list is the launched activity itself here, not opened by a link.
        ThemesActivity page = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        View list = page.findViewById(R.id.lv_theme);
        // Three themes are listed, newest first.
        Harness.await(() -> Views.texts(list, R.id.tv_item_theme_title).size() == 3);
        assertEquals(Arrays.asList("雨夜读书", "山里来的信", "冬至夜"), Views.texts(list, R.id.tv_item_theme_title));

        // The calendar starts collapsed, so only the year line is visible text.
        View calendar = page.findViewById(R.id.cv_date);
        Harness.await(() -> Harness.texts(calendar).contains("2025"));
        assertEquals("2025\n", Harness.texts(calendar));
        // Tapping the year expands it to its months, newest first (12 and 11), plus a collapse
        // label.
        tap(calendar, "2025");
        assertEquals("2025\n12\n11\n收起\n", Harness.texts(calendar));
        // Tapping month 11 starts the month page and passes year and month as int extras; the test
        // reads them with a default of 0.
        tap(calendar, "11");
        Intent month = shadowOf(page).getNextStartedActivity();
        assertEquals(2025, month.getIntExtra("YEAR", 0));
        assertEquals(11, month.getIntExtra("MONTH", 0));

        ThemesMonthActivity monthPage = Harness.open(month, ThemesMonthActivity.class);
        // The month page titles itself from the MONTH extra: 11 gives 十一月主题.
        assertEquals("十一月主题", ((TextView) monthPage.findViewById(R.id.tv_title)).getText().toString());
        View monthList = monthPage.findViewById(R.id.lv_theme);
        Harness.await(() -> Views.texts(monthList, R.id.tv_item_theme_title).size() == 1);
        assertEquals(Arrays.asList("冬至夜"), Views.texts(monthList, R.id.tv_item_theme_title));
        // Rows are grouped under a pinned day header; the one theme of November is under 10日.
        assertEquals(Arrays.asList("10日"), Views.texts(monthList, R.id.tv_pinned_header));
        ((View) Views.all(monthList, R.id.tv_pinned_header).get(0).getParent()).performClick();
        ThemeActivity theme = Harness.open(shadowOf(monthPage).getNextStartedActivity(), ThemeActivity.class);
        Harness.await(() -> Views.texts(theme.findViewById(R.id.lv_theme), R.id.tv_theme_item_title).size() == 1);
        // The theme opened from the month page has one work, 冬至.
        assertEquals(Arrays.asList("冬至"), Views.texts(theme.findViewById(R.id.lv_theme), R.id.tv_theme_item_title));
    }

    @Test
    public void theProductFeedShowsEachThemeWithItsWorksAndOpensTheTheme() {
        // A bare FragmentActivity hosts the feed fragment. commitNow adds it synchronously, so its
        // views can be found on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProductFragment()).commitNow();
        View feed = host.findViewById(R.id.lv_main);
        // the newest theme first: its image, then one row per work, each kind in its own row
        Harness.await(() -> Views.texts(feed, R.id.tv_main_pro_poem_title).size() == 1);
        // Each kind of work sits in its own row type, so each title id yields one text.
        assertEquals(Arrays.asList("雨夜"), Views.texts(feed, R.id.tv_main_pro_article_title));
        assertEquals(Arrays.asList("夜读"), Views.texts(feed, R.id.tv_main_pro_magazine_title));
        // The magazine author is its name, a space and the R.string.write label.
        assertEquals(Arrays.asList("编辑部 " + host.getString(R.string.write)), Views.texts(feed, R.id.tv_main_pro_magazine_author));
        // Harness.texts reads the visible text of the first book-title view, one line per text,
        // which gives the single line 雨夜集.
        assertEquals("雨夜集\n", Harness.texts(Views.all(feed, R.id.tv_main_pro_book_title).get(0)));
        assertEquals(Arrays.asList("海边的诗"), Views.texts(feed, R.id.tv_main_pro_poem_title));
        // the works count out of the theme's four
        assertEquals(Arrays.asList("02"), Views.texts(feed, R.id.tv_main_pro_magazine_n));
        // The magazine is work 2 of the theme's 4, written with two digits as 02 and 04.
        assertEquals(Arrays.asList("04"), Views.texts(feed, R.id.tv_main_pro_magazine_c));

        // Tapping the theme image starts an intent that must reach ThemeActivity and show the same
        // theme's title.
        Views.all(feed, R.id.iv_main_pro_theme).get(0).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        ThemeActivity theme = Harness.open(open, ThemeActivity.class);
        assertEquals("雨夜读书", ((TextView) theme.findViewById(R.id.tv_header_theme_title)).getText().toString());
    }

    /**
     * Clicks the first TextView that Views.all returns for View.NO_ID whose text equals the given
     * text exactly.
     */
    private static void tap(View root, String text) {
        for (View view : Views.all(root, View.NO_ID)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                Harness.await(() -> true);
                return;
            }
        }
        // No view had that text, so the test fails with the text named.
        throw new AssertionError("no " + text);
    }
}
