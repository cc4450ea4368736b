/*
 * Tests the reprint screen, which lists the logged-in user's magazines for an article and lets the
 * article be taken into one of a magazine's columns. open builds the screen with the article id in
 * the "under_line" extra and waits for the row buttons. reprint clicks the first row's button,
 * follows the started request into ColumnActivity, picks the first column and confirms. It stores
 * the request in the caller's array so the column page's result can be fed back. One test checks a
 * successful reprint and the "已收录" state that follows; the other checks that an article whose
 * author forbade reprints is refused.
 */
package com.orange.maichong.pages.reprintpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.pages.columnpage.ColumnActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReprintActivityTest {

    /** The reprint screen as the reader opens it for an article ("under_line"). */
    static ReprintActivity open(String articleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReprintActivity.class)
                .putExtra("under_line", articleId);
        ReprintActivity page = Robolectric.buildActivity(ReprintActivity.class, intent).setup().get();
        // Rows arrive from the server after setup, so the page is returned only once at least one
        // button text is shown.
        Harness.await(() -> !buttons(page).isEmpty());
        return page;
    }

    static java.util.List<String> buttons(ReprintActivity page) {
        // Collects the text of every tv_search_subscribe view under the list, in view order.
        return Views.texts(page.findViewById(R.id.refresh_view), R.id.tv_search_subscribe);
    }

    /** 转载 on the magazine's row, then the column picked. */
    static ColumnActivity reprint(ReprintActivity page, Intent[] request) {
        // The request array has one slot and serves as an out parameter, because the caller needs
        // the started intent to pass the column page's result back.
        Views.all(page.findViewById(R.id.refresh_view), R.id.tv_search_subscribe).get(0).performClick();
        request[0] = shadowOf(page).getNextStartedActivity();
        ColumnActivity columns = Robolectric.buildActivity(ColumnActivity.class, request[0]).setup().get();
        View list = columns.findViewById(R.id.recycler_view);
        // Waits until the known column "冬" is listed before clicking the first item.
        Harness.await(() -> Harness.texts(list).contains("冬\n"));
        Views.all(list, R.id.item_layout).get(0).performClick();
        columns.findViewById(R.id.tv_sure).performClick();
        return columns;
    }

    @Test
    public void anArticleIsReprintedIntoMyMagazinesColumn() {
        Harness.login();
        ReprintActivity page = open("1");
        assertTrue(Harness.texts(page.findViewById(R.id.refresh_view)).contains("四季\n"));
        assertEquals(Arrays.asList("转载"), buttons(page));

        Intent[] request = new Intent[1];
        ColumnActivity columns = reprint(page, request);
        // The request names magazine "2" in the M extra and carries tag 1.
        assertEquals("2", request[0].getStringExtra("M"));
        assertEquals(1, request[0].getIntExtra("tag", 0));
        Harness.await(columns::isFinishing);
        // Screens built separately do not exchange results by themselves, so the column page's
        // result is handed to the reprint screen by hand, which then finishes.
        shadowOf(page).receiveResult(request[0], shadowOf(columns).getResultCode(), shadowOf(columns).getResultIntent());
        assertTrue(page.isFinishing());

        // in the magazine's column now; the screen shows it as taken
        assertEquals("3", Harness.answer(ApiClient.service.getMookColumns("2", "1")).getJSONObject("data")
                .getString("selectedId"));
        ReprintActivity again = open("1");
        Harness.await(() -> buttons(again).equals(Arrays.asList("已收录")));
    }

    @Test
    public void anArticleWhoseAuthorForbidsReprintsStaysOut() {
        // user 2 publishes with reprinting forbidden
        Harness.login("13800000002", "123456");
        Map<String, Object> fields = new HashMap<>();
        fields.put("token", UserSession.TOKEN);
        fields.put("unique_draft", "1700000030");
        fields.put("article_type", 1);
        fields.put("article_title", "不许转载");
        fields.put("article_html", "<p>原创</p>");
        fields.put("article_allow_reprint", 0);
        // The id comes from the server's answer, so the reprint below targets this newly saved
        // article.
        String id = Harness.answer(ApiClient.service.saveArticle(fields)).getJSONObject("data").getString("articleId");

        // Logout takes an activity, so a bare one is built just for it.
        UserSession.logout(Robolectric.buildActivity(android.app.Activity.class).create().get());
        Harness.login();
        ColumnActivity columns = reprint(open(id), new Intent[1]);
        Harness.await(() -> "作者不允许转载".equals(Harness.toast()));
        // The column page stays open when the server refuses the reprint.
        assertFalse(columns.isFinishing());
    }
}
