/*
 * Fills the reading history through ArticleStore with articles fetched from the API, then checks
 * the history page's rows, progress, open intent and delete-selection mode. read saves an article
 * together with a progress string. list unwraps the pull-to-refresh widget to its inner ListView,
 * so the tests can click real adapter positions, where a leading row shifts each index by one. The
 * order of the stored entries is not fixed, so titles are compared as sets and each row index is
 * looked up by its title before other columns are read.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.util.ApiClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.pages.articlepage.ArticleActivity;
import com.orange.maichong.settings.ArticleStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.orange.garlalor.pullTorefresh.PullToRefreshMainListView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class HistoryActivityTest {

    /** Keeps an article in the reading history with its progress, as the reader does. */
    private static void read(String id, String progress) {
        // The saved bean is parsed from the API's answer, so the history entry holds the same
        // article data the reader would get.
        JSONObject answer = Harness.answer(ApiClient.service.getArticle(id, null, null));
        new ArticleStore().save(id, JSON.parseObject(answer.getString("data"), ArticleApi.class), progress);
    }

    private static ListView list(HistoryActivity page) {
        return ((PullToRefreshMainListView) page.findViewById(R.id.lv_history)).getRefreshableView();
    }

    @Test
    public void theArticlesReadShowWithTheirProgressAndOpenWhereTheReaderLeftOff() {
        read("3", "0");
        read("2", "0.5");
        HistoryActivity page = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = list(page);
        Harness.await(() -> Views.texts(list, R.id.tv_history_title).size() == 2);
        List<String> titles = Views.texts(list, R.id.tv_history_title);
        // A set comparison is used because the order of the history rows is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("《山中来信》 ", "《海边的诗》 ")), new HashSet<>(titles));
        int row = titles.indexOf("《山中来信》 ");
        // The stored progress "0.5" is shown as 0.5 × 100 = 50.0, a double followed by a percent
        // sign.
        assertEquals("50.0%", Views.texts(list, R.id.tv_history_schedule).get(row));
        assertEquals(Arrays.asList("远山文", "远山文"), Views.texts(list, R.id.tv_history_author));

        // the list's own row comes first
        list.performItemClick(null, row + 1, 0);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals("garlalor://article/get?id=2", open.getDataString());
        // The "history" extra carries the same 50.0 without the percent sign, which is the
        // position the article reopens at.
        assertEquals("50.0", open.getStringExtra("history"));
        // Opening the article page with this intent checks that the page starts from it.
        Harness.open(open, ArticleActivity.class);
    }

    @Test
    public void selectedEntriesAreDeletedAndAnEmptyHistoryLeavesTheSelectMode() {
        read("3", "0");
        read("2", "0");
        HistoryActivity page = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = list(page);
        Harness.await(() -> Views.texts(list, R.id.tv_history_title).size() == 2);

        // The delete button switches the list into select mode and shows the bottom bar at once.
        page.findViewById(R.id.tv_history_delete).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_history_bottom).getVisibility());
        // Checkboxes appear in the rows only after the mode switch redraws them, so both are
        // awaited.
        Harness.await(() -> Views.all(list, R.id.cb_select1).size() == 2);
        // The checkbox is picked by the index of its title, because the row order is not fixed.
        Views.all(list, R.id.cb_select1).get(Views.texts(list, R.id.tv_history_title).indexOf("《海边的诗》 ")).performClick();
        page.findViewById(R.id.tv_history_sure).performClick();
        Harness.await(() -> Views.texts(list, R.id.tv_history_title).size() == 1);
        assertEquals(Arrays.asList("《山中来信》 "), Views.texts(list, R.id.tv_history_title));
        // Id "3" is the other stored article, since id 2 opened as the remaining title; it is
        // removed from ArticleStore and not only from the list.
        assertEquals(false, ArticleStore.exists("3"));

        page.findViewById(R.id.tv_history_all).performClick();
        page.findViewById(R.id.tv_history_sure).performClick();
        Harness.await(() -> Views.texts(list, R.id.tv_history_title).isEmpty());
        // With nothing left, the page leaves select mode on its own: the bar hides and the delete
        // button's label goes back to its first text.
        assertEquals(View.GONE, page.findViewById(R.id.fl_history_bottom).getVisibility());
        assertEquals(page.getString(R.string.delete), ((android.widget.TextView) page.findViewById(R.id.tv_history_delete)).getText().toString());
    }

    @Test
    public void selectAllSelectsEveryEntryAgainAfterTheSelectModeWasLeft() {
        read("3", "0");
        read("2", "0");
        HistoryActivity page = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = list(page);
        Harness.await(() -> Views.texts(list, R.id.tv_history_title).size() == 2);
        View mode = page.findViewById(R.id.tv_history_delete);
        android.widget.TextView all = page.findViewById(R.id.tv_history_all);
        // The sequence enters select mode, selects all, leaves, then enters again, so the
        // select-all state from before has to be reset.
        mode.performClick();
        all.performClick();
        mode.performClick();
        mode.performClick();
        // After leaving select mode the button reads select_all again, so the next click selects
        // rather than clears.
        assertEquals(page.getString(R.string.select_all), all.getText().toString());
        all.performClick();
        page.findViewById(R.id.tv_history_sure).performClick();
        // An emptied list proves that the single click selected every entry.
        Harness.await(() -> Views.texts(list, R.id.tv_history_title).isEmpty());
    }
}
