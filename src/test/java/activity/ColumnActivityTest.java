/*
 * Exercises the column page and the add-article page it starts, through a shared harness that logs
 * in, opens activities and waits for lists that load asynchronously. The open helper fetches
 * magazine "1" from the API client, picks the column whose id matches, and passes the column, the
 * magazine and an ownership flag as the extras "CL", "M" and "au". The first test moves an article
 * into a column as its runner, then reopens the column to check that the move was kept. The second
 * shows that a non-runner's add button starts nothing, and that forcing the add page open still
 * ends in a server refusal.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;
import com.orange.maichong.bean.Column;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.util.ApiClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** One column of a magazine (夜读, run by 编辑部): its articles, and adding articles to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ColumnActivityTest {

    /** The column page as a column of the magazine page opens it: the column, the magazine, whether it is one's own. */
    private static ColumnActivity open(String columnId, boolean own) {
        // The magazine bean is parsed from the same API answer the app receives, so the extras
        // carry server data rather than hand-built beans.
        MookApi mook = JSON.parseObject(Harness.answer(ApiClient.service.getMook("1")).getString("data"), MookApi.class);
        Column column = null;
        // The loop has no break: if several columns share the id the last one wins, and if none
        // matches a null column is put in the intent.
        for (Column c : mook.getColumnList()) {
            if (c.getId().equals(columnId)) {
                column = c;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class)
                .putExtra("CL", column).putExtra("M", mook).putExtra("au", own);
        return Harness.open(intent, ColumnActivity.class);
    }

    @Test
    public void aColumnShowsItsArticlesAndItsRunnerMovesAnArticleIntoIt() {
        Harness.login("13800000004", "123456");
        ColumnActivity column = open("2", true);
        View list = column.findViewById(R.id.lv_mook);
        // Waiting for the single title first keeps the exact-list asserts below from running
        // against a list that is still loading.
        Harness.await(() -> Views.texts(list, R.id.tv_magazine_article_title).size() == 1);
        assertEquals(Arrays.asList("随笔"), Views.texts(list, R.id.tv_column_title));
        assertEquals(Arrays.asList("山中来信"), Views.texts(list, R.id.tv_magazine_article_title));
        assertEquals(Arrays.asList("随笔"), Views.texts(list, R.id.tv_magazine_article_column));

        column.findViewById(R.id.iv_column_add_article).performClick();
        // Under Robolectric the click only records the started intent; Harness.open launches it so
        // the add page actually runs.
        ColumnAddArticleActivity add = Harness.open(shadowOf(column).getNextStartedActivity(), ColumnAddArticleActivity.class);
        View articles = add.findViewById(R.id.lv_all_article);
        Harness.await(() -> Views.texts(articles, R.id.tv_article_title).size() == 2);
        assertEquals(Arrays.asList("山中来信", "雨夜"), Views.texts(articles, R.id.tv_article_title));

        // The one-character keyword narrows the two articles to the one whose title contains it.
        search(add, "雨");
        Harness.await(() -> Views.texts(articles, R.id.tv_article_title).equals(Arrays.asList("雨夜")));
        // After filtering, index 0 is the reprint button of the one remaining row.
        Views.all(articles, R.id.tv_item_all_article_reprint).get(0).performClick();
        // The confirm dialog names the target column, read from the dialog window's decor view.
        assertEquals("随笔", Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_article_reprint_title).get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_article_reprint_sure).performClick();
        Harness.await(() -> "移动成功".equals(Harness.toast()));

        // Reopening fetches magazine "1" again, so this list shows the server's state after the
        // move and not the first page's cached rows.
        ColumnActivity again = open("2", true);
        View moved = again.findViewById(R.id.lv_mook);
        Harness.await(() -> Views.texts(moved, R.id.tv_magazine_article_title).size() == 2);
        assertEquals(Arrays.asList("山中来信", "雨夜"), Views.texts(moved, R.id.tv_magazine_article_title));
    }

    @Test
    public void onlyTheRunnerAddsAndAnEmptySearchIsCaught() {
        Harness.login("13800000001", "123456");
        ColumnActivity column = open("1", false);
        Harness.await(() -> Views.texts(column.findViewById(R.id.lv_mook), R.id.tv_magazine_article_title).size() == 1);
        column.findViewById(R.id.iv_column_add_article).performClick();
        // A null next-started intent shows that the add button launched nothing for a non-runner.
        assertEquals(null, shadowOf(column).getNextStartedActivity());

        // the page itself only opens for the runner; the server refuses anyone else's move too
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColumnAddArticleActivity.class)
                .putExtras(column.getIntent());
        // Forwarding the column page's own extras starts the add page directly, skipping the
        // button's ownership check so that the server-side refusal can be reached.
        ColumnAddArticleActivity add = Harness.open(intent, ColumnAddArticleActivity.class);
        View articles = add.findViewById(R.id.lv_all_article);
        Harness.await(() -> Views.texts(articles, R.id.tv_article_title).size() == 2);
        search(add, "");
        // The toast is read without waiting, so the empty-keyword check runs synchronously and no
        // request is sent.
        assertEquals("输入不能为空!", Harness.toast());
        Views.all(articles, R.id.tv_item_all_article_reprint).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_article_reprint_sure).performClick();
        Harness.await(() -> "只有杂志的主编和编辑可以这样做".equals(Harness.toast()));
    }

    private static void search(ColumnAddArticleActivity page, String keyword) {
        EditText input = page.findViewById(R.id.et_article_search);
        // Focus is set both on the field and on the activity's shadow so that the key event goes
        // to the field as the focused view.
        input.requestFocus();
        shadowOf(page).setCurrentFocus(input);
        input.setText(keyword);
        // Only the Enter key-down is sent; the search has to fire on that event alone.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
