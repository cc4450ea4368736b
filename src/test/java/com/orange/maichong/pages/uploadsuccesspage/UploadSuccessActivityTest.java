/*
 * Tests the screens an article reaches after publishing: the published screen, main feed
 * submission with its category choice, the magazine submission list, the column picker and the
 * submission history. published saves a new article for user 1 through the API and turns the
 * answer into an ArticleApi, which open passes in the "a" extra. follow checks which screen was
 * started next and builds it; buttons and submitTo read and click the per-row tv_select views.
 * Results between screens are passed by hand with receiveResult. Server state carries through each
 * test, so the steps depend on their order.
 */
package com.orange.maichong.pages.uploadsuccesspage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.pages.columnpage.ColumnActivity;
import com.orange.maichong.pages.uploadhistorypage.UploadHistoryActivity;
import com.orange.maichong.pages.uploadsuccessmagazinepage.UploadSuccessMagazineActivity;
import com.orange.maichong.pages.uploadsuccessmainpage.UploadSuccessMainActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class UploadSuccessActivityTest {

    /** An article user 1 just published, as the editor hands it to the published screen. */
    static ArticleApi published() {
        // Logs in as the default Harness user before saving, so the article belongs to that user.
        Harness.login();
        Map<String, Object> fields = new HashMap<>();
        fields.put("token", UserSession.TOKEN);
        fields.put("unique_draft", "1700000020");
        fields.put("article_type", 1);
        fields.put("article_title", "新作");
        fields.put("article_html", "<p>新作的正文</p>");
        JSONObject data = Harness.answer(ApiClient.service.saveArticle(fields)).getJSONObject("data");
        return JSON.toJavaObject(data.getJSONObject("article"), ArticleApi.class);
    }

    /** Another user logs in (the session's user logged out first). */
    static void switchTo(String phone) {
        // Logout takes an activity, so a bare one is built for it; every user switched to here
        // logs in with 123456.
        UserSession.logout(Robolectric.buildActivity(android.app.Activity.class).create().get());
        Harness.login(phone, "123456");
    }

    static UploadSuccessActivity open(ArticleApi article) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadSuccessActivity.class).putExtra("a", article);
        return Robolectric.buildActivity(UploadSuccessActivity.class, intent).setup().get();
    }

    static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> page) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checking the class first turns a wrong navigation into a clear failure instead of
        // building the wrong screen.
        assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().get();
    }

    /** Rows of the magazine list: each magazine's title and its button. */
    static List<String> buttons(UploadSuccessMagazineActivity page) {
        return Views.texts(page.findViewById(R.id.refresh_view), R.id.tv_select);
    }

    static void submitTo(UploadSuccessMagazineActivity page, int row) {
        Views.all(page.findViewById(R.id.refresh_view), R.id.tv_select).get(row).performClick();
    }

    @Test
    public void theArticleGoesToTheMainFeedUnderACategory() {
        ArticleApi article = published();
        UploadSuccessActivity page = open(article);
        page.findViewById(R.id.tv_upload_main).performClick();
        Intent request = shadowOf(page).getNextStartedActivity();
        // The main feed request carries only the article id in "a", not the whole article the
        // published screen received.
        assertEquals(article.getId(), request.getStringExtra("a"));
        UploadSuccessMainActivity main = Robolectric.buildActivity(UploadSuccessMainActivity.class, request).setup().get();

        // a category is needed
        main.findViewById(R.id.tv_complete).performClick();
        // Without a category, complete shows this toast and the screen stays open.
        assertEquals("您还没有选择分类", Harness.toast());
        // Category buttons are found by their tag, which is the category name.
        main.findViewById(R.id.layout_category).findViewWithTag("散文").performClick();
        main.findViewById(R.id.tv_complete).performClick();
        Harness.await(main::isFinishing);
        // The result is fed back by hand; the published screen then shows the article as under
        // review on the main feed.
        shadowOf(page).receiveResult(request, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        assertEquals("首页审稿中", ((TextView) page.findViewById(R.id.status_text)).getText().toString());

        // one at a time: a second submission waits for the first
        assertEquals("首页审稿中", Harness.answer(ApiClient.service.submitToMain(UserSession.TOKEN, article.getId(), "小说"))
                .getString("msg"));
    }

    @Test
    public void theArticleGoesToMagazinesOwnOnesIntoAColumnAndTheHistoryShowsEachState() {
        ArticleApi article = published();
        UploadSuccessActivity page = open(article);
        page.findViewById(R.id.tv_upload_magazine).performClick();
        UploadSuccessMagazineActivity mooks = follow(page, UploadSuccessMagazineActivity.class);
        View list = mooks.findViewById(R.id.refresh_view);
        // Both magazines offered start with the plain submit button.
        Harness.await(() -> buttons(mooks).size() == 2);
        assertEquals(Arrays.asList("投稿", "投稿"), buttons(mooks));
        // The rows' order is not fixed, so the user's own magazine is found by where "四季" appears
        // in the page text against "夜读": if 四季 comes first, own is 0 and other is 1.
        int own = Harness.texts(list).indexOf("四季") < Harness.texts(list).indexOf("夜读") ? 0 : 1;
        int other = 1 - own;

        // another's magazine reviews it
        submitTo(mooks, other);
        // Another's magazine puts the article under review, and the counter shows 1 of the 5
        // allowed.
        Harness.await(() -> "审稿中".equals(buttons(mooks).get(other)));
        assertTrue(Harness.texts(mooks.getWindow().getDecorView()).contains("已向别人的杂志投稿 1/5\n"));

        // the user's own takes it at once, into the column picked
        submitTo(mooks, own);
        // The user's own magazine opens the column picker instead of submitting directly.
        Intent request = shadowOf(mooks).getNextStartedActivity();
        ColumnActivity columns = Robolectric.buildActivity(ColumnActivity.class, request).setup().get();
        Harness.await(() -> Harness.texts(columns.findViewById(R.id.recycler_view)).contains("冬\n"));
        Views.all(columns.findViewById(R.id.recycler_view), R.id.item_layout).get(0).performClick();
        columns.findViewById(R.id.tv_sure).performClick();
        Harness.await(columns::isFinishing);
        shadowOf(mooks).receiveResult(request, shadowOf(columns).getResultCode(), shadowOf(columns).getResultIntent());
        Harness.await(() -> "已收录".equals(buttons(mooks).get(own)));
        // On the server the article now sits in column 3 of magazine 2.
        assertEquals("3", Harness.answer(ApiClient.service.getMookColumns("2", article.getId()))
                .getJSONObject("data").getString("selectedId"));

        // on the published screen again, the magazines button opens the history of where it went
        UploadSuccessActivity again = open(article);
        // The AtomicReference lets the lambda keep the last intent it read for use after the wait.
        AtomicReference<Intent> opened = new AtomicReference<>();
        // Clicks again on each poll and reads the newest started screen, stopping once that screen
        // is the history.
        Harness.await(() -> {
            again.findViewById(R.id.tv_upload_magazine).performClick();
            opened.set(shadowOf(again).getNextStartedActivity());
            return opened.get().getComponent().getClassName().equals(UploadHistoryActivity.class.getName());
        });
        UploadHistoryActivity history = Robolectric.buildActivity(UploadHistoryActivity.class, opened.get())
                .setup().get();
        View rows = history.findViewById(R.id.recycler_view);
        Harness.await(() -> Harness.texts(rows).contains("夜读\n") && Harness.texts(rows).contains("四季\n"));
        // Statuses in row order: under review at the other magazine, taken by the user's own.
        assertEquals(Arrays.asList("审核中", "已收录"), Views.texts(rows, R.id.tv_status));

        // the other magazine refuses it; the history says so, and it goes again
        switchTo("13800000004");
        // As the other magazine's owner (user 4), lists the waiting submissions and rejects only
        // the one whose article id matches, by its haveId.
        JSONArray waiting = Harness.answer(ApiClient.service.getSubmissions(UserSession.TOKEN, "1", "0", 1))
                .getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < waiting.size(); i++) {
            if (article.getId().equals(waiting.getJSONObject(i).getJSONObject("article").getString("id"))) {
                Harness.answer(ApiClient.service.rejectSubmission(UserSession.TOKEN,
                        waiting.getJSONObject(i).getIntValue("haveId"), "不合适"));
            }
        }
        switchTo("13800000001");
        // Rebuilding from the same intent loads the history from the server again, after the
        // refusal.
        UploadHistoryActivity refused = Robolectric.buildActivity(UploadHistoryActivity.class, history.getIntent())
                .setup().get();
        View refusedRows = refused.findViewById(R.id.recycler_view);
        // The refused row shows a resubmit button and no tv_status text, so only the own
        // magazine's status is listed.
        Harness.await(() -> Views.all(refusedRows, R.id.tv_upload_again).size() == 1);
        assertEquals(Arrays.asList("已收录"), Views.texts(refusedRows, R.id.tv_status));
        Views.all(refusedRows, R.id.tv_upload_again).get(0).performClick();
        Harness.await(() -> "投稿成功".equals(Harness.toast()));
        // Resubmitting puts the row back under review.
        assertEquals(Arrays.asList("审核中", "已收录"), Views.texts(refusedRows, R.id.tv_status));
    }

    @Test
    public void magazinesThatFailedToLoadAreLoadedWhenTheScreenIsBack() {
        ArticleApi article = published();
        // the session ended on the server (a logout elsewhere): the first load is refused
        Harness.answer(ApiClient.service.logout(UserSession.TOKEN));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadSuccessMagazineActivity.class)
                .putExtra("a", article);
        ActivityController<UploadSuccessMagazineActivity> controller =
                Robolectric.buildActivity(UploadSuccessMagazineActivity.class, intent).setup();
        UploadSuccessMagazineActivity page = controller.get();
        Harness.await(() -> "请先登录".equals(Harness.toast()));
        assertTrue(buttons(page).isEmpty());

        // logged in again, the user comes back to it
        Harness.login();
        // Pausing and resuming the same screen loads the magazines again, now with a valid token.
        controller.pause().resume();
        Harness.await(() -> buttons(page).size() == 2);
    }

    @Test
    public void atMostFiveSubmissionsToOtherPeoplesMagazinesWaitAtOnce() {
        Harness.login("13800000004", "123456");
        // User 4 creates six magazines whose titles contain 刊, so searching for it lists six rows
        // of another user's magazines.
        for (String title : new String[]{"刊一", "刊二", "刊三", "刊四", "刊五", "刊六"}) {
            Harness.answer(ApiClient.service.createMook(UserSession.TOKEN, title, "", "", "栏目,", ""));
        }
        switchTo("13800000001");
        ArticleApi article = published();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadSuccessMagazineActivity.class)
                .putExtra("a", article);
        UploadSuccessMagazineActivity page = Robolectric.buildActivity(UploadSuccessMagazineActivity.class, intent)
                .setup().get();
        Harness.await(() -> buttons(page).size() == 2);
        ((EditText) page.findViewById(R.id.et_search)).setText("刊");
        Harness.await(() -> buttons(page).size() == 6);
        // Each of the first five submissions must reach the review state before the next, so the
        // count is 5 before the sixth click.
        for (int i = 0; i < 5; i++) {
            final int row = i;
            submitTo(page, row);
            Harness.await(() -> "审稿中".equals(buttons(page).get(row)));
        }
        submitTo(page, 5);
        // The page refuses the sixth itself: the toast is read at once with no wait, and the
        // button keeps its submit label.
        assertEquals("最多向别人的杂志投稿5次", ShadowToast.getTextOfLatestToast());
        assertEquals("投稿", buttons(page).get(5));

        // the server holds to it as well
        String sixth = Harness.answer(ApiClient.service.getSubmitMooks(UserSession.TOKEN, article.getId(), "刊六", 1))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id");
        assertEquals("最多向别人的杂志投稿5次",
                Harness.answer(ApiClient.service.submitMook(UserSession.TOKEN, sixth, null, article.getId())).getString("msg"));
    }
}
