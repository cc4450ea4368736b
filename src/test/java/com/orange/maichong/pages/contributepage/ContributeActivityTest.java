/*
 * Follows submissions through review. As the owner of magazine 1, the first test opens the waiting
 * submissions from the second tab of ContributeActivity. It accepts one into a picked column and
 * refuses the other with two reasons, then logs in as that author and opens the reason page. Each
 * child page is built from the intent its parent recorded, and its result goes back through
 * receiveResult, as Android would deliver it on return. The second test refuses without a reason
 * and checks the result code, the API and the author's list.
 */
package com.orange.maichong.pages.contributepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.pages.contributeselectcolumn.ContributeSelectColumnActivity;
import com.orange.maichong.pages.receivemagazinearticlepage.ReceiveMagazineArticleActivity;
import com.orange.maichong.pages.rejectpage.RejectActivity;
import com.orange.maichong.pages.rejectreasonpage.RejectReasonActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Submissions, as the messages tab opens them: magazine 1 (owner user 4) has two waiting,
 * 灯塔 by user 1 and 海边的诗 by user 3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ContributeActivityTest {

    private static RecyclerView page(ViewPager pager, int position) {
        // Each pager child wraps a list in a pull-to-refresh view. Child indexes match tab
        // positions only once both pages are attached, so the tests first wait for a child count
        // of 2.
        return (RecyclerView) ((PullToRefreshBase<?>) pager.getChildAt(position)).getRefreshableView();
    }

    @Test
    public void theOwnerAcceptsOneIntoAColumnAndRefusesAnotherWhoseAuthorSeesWhy() {
        Harness.login("13800000004", "123456");
        // Which magazines the user owns is loaded after login, so it is awaited before the page
        // opens.
        Harness.await(() -> UserSession.isOwnMook("1"));
        ContributeActivity contribute = Robolectric.buildActivity(ContributeActivity.class).setup().get();
        ViewPager pager = contribute.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // Tab 1 lists the magazines this user reviews; the card must show magazine 1 with two
        // submissions waiting.
        Harness.await(() -> pager.getChildCount() == 2 && Harness.texts(page(pager, 1)).contains("夜读\n2篇待审"));
        View magazine = page(pager, 1).findViewById(R.id.rl_receive_magazine);
        magazine.performClick();
        Intent received = shadowOf(contribute).getNextStartedActivity();
        assertEquals(ReceiveMagazineArticleActivity.class.getName(), received.getComponent().getClassName());

        ReceiveMagazineArticleActivity receive = Robolectric
                .buildActivity(ReceiveMagazineArticleActivity.class, received).setup().get();
        RecyclerView list = (RecyclerView) ((PullToRefreshBase<?>) receive.findViewById(R.id.refresh_view)).getRefreshableView();
        // Both submissions are bound once there are two pass buttons, and 灯塔 must come before 海边的诗
        // in the rows' text, so index 1 below is 海边的诗.
        Harness.await(() -> Views.all(list, R.id.iv_pass).size() == 2);
        String rows = Harness.texts(list);
        assertTrue(rows, rows.indexOf("灯塔") < rows.indexOf("海边的诗"));

        // 海边的诗 into 随笔
        Views.all(list, R.id.iv_pass).get(1).performClick();
        ShadowActivity.IntentForResult accept = shadowOf(receive).getNextStartedActivityForResult();
        assertEquals(ContributeSelectColumnActivity.class.getName(), accept.intent.getComponent().getClassName());
        ContributeSelectColumnActivity columns = Robolectric
                .buildActivity(ContributeSelectColumnActivity.class, accept.intent).setup().get();
        RecyclerView columnList = columns.findViewById(R.id.column_list);
        Harness.await(() -> columnList.getChildCount() == 2);
        // the owner may add a column here
        assertEquals(View.VISIBLE, columnList.getChildAt(0).findViewById(R.id.add_button).getVisibility());
        // Confirming with no column picked is refused with a toast; then row 1 is picked and
        // confirmed, and the page finishes.
        columns.findViewById(R.id.tv_sure).performClick();
        assertEquals("请选择栏目", Harness.toast());
        columnList.getChildAt(1).findViewById(R.id.item_layout).performClick();
        columns.findViewById(R.id.tv_sure).performClick();
        Harness.await(columns::isFinishing);
        // The column page's result code goes back with no intent; the review list must then show a
        // single status, the accepted one.
        shadowOf(receive).receiveResult(accept.intent, shadowOf(columns).getResultCode(), null);
        Harness.await(() -> Views.texts(list, R.id.iv_status).equals(Arrays.asList("已通过")));

        // 灯塔 refused for two reasons
        Views.all(list, R.id.iv_reject).get(0).performClick();
        ShadowActivity.IntentForResult reject = shadowOf(receive).getNextStartedActivityForResult();
        assertEquals(RejectActivity.class.getName(), reject.intent.getComponent().getClassName());
        // Reasons 1 and 3 are picked by clicking the parent of each reason's text, and tv_sure
        // sends the refusal.
        RejectActivity reasons = Robolectric.buildActivity(RejectActivity.class, reject.intent).setup().get();
        ((View) reasons.findViewById(R.id.tv_reason1).getParent()).performClick();
        ((View) reasons.findViewById(R.id.tv_reason3).getParent()).performClick();
        reasons.findViewById(R.id.tv_sure).performClick();
        Harness.await(reasons::isFinishing);
        shadowOf(receive).receiveResult(reject.intent, shadowOf(reasons).getResultCode(), null);
        // Both statuses now show, the refusal first, in list order; the accepted submission must
        // also appear in the API's article list for magazine 1.
        Harness.await(() -> Views.texts(list, R.id.iv_status).equals(Arrays.asList("未通过", "已通过")));
        String column = Harness.answer(ApiClient.service.getMookArticles("1", "2", 1)).getJSONObject("data").toJSONString();
        assertTrue(column, column.contains("海边的诗"));

        // 灯塔's author sees why
        Harness.login();
        // the login page answers after the page is gone: wait for the author's session
        Harness.await(() -> "1".equals(UserSession.LOGIN_USER.getId()));
        ContributeActivity mine = Robolectric.buildActivity(ContributeActivity.class).setup().get();
        ViewPager minePager = mine.findViewById(R.id.view_pager);
        // For the author, tab 0 shows the refusal notice, and its reason button opens
        // RejectReasonActivity, which shows the two chosen reasons joined by " ; ".
        Harness.await(() -> minePager.getChildCount() == 2
                && Harness.texts(page(minePager, 0)).contains("您的文章《灯塔》未通过《夜读》杂志审核"));
        page(minePager, 0).findViewById(R.id.tv_reject_reason).performClick();
        Intent why = shadowOf(mine).getNextStartedActivity();
        RejectReasonActivity reason = Robolectric.buildActivity(RejectReasonActivity.class, why).setup().get();
        assertTrue(Harness.texts(reason.getWindow().getDecorView()).contains("与杂志的主题不符 ; 篇幅太短"));
    }

    @Test
    public void refusingWithoutAReasonDropsTheReasonsPicked() {
        Harness.login("13800000004", "123456");
        // RejectActivity is opened directly, with the int extra "url" set to 2, without going
        // through the review list.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RejectActivity.class)
                .putExtra("url", 2);
        RejectActivity reasons = Robolectric.buildActivity(RejectActivity.class, intent).setup().get();
        ((View) reasons.findViewById(R.id.tv_reason2).getParent()).performClick();
        // ll_reject switches to refusing without a reason: the reason field is disabled, and the
        // reason picked just before must not be kept.
        reasons.findViewById(R.id.ll_reject).performClick();
        assertTrue(!reasons.findViewById(R.id.et_reason).isEnabled());
        reasons.findViewById(R.id.tv_sure).performClick();
        Harness.await(reasons::isFinishing);
        // The page finishes with result code 452, and the API's submissions of magazine 1 under
        // "2" must include 灯塔.
        assertEquals(452, shadowOf(reasons).getResultCode());
        String refused = Harness.answer(ApiClient.service.getSubmissions(UserSession.TOKEN, "1", "2", 1))
                .getJSONObject("data").toJSONString();
        assertTrue(refused, refused.contains("灯塔"));

        // the author's list shows no reason to open
        Harness.login();
        // the login page answers after the page is gone: wait for the author's session
        Harness.await(() -> "1".equals(UserSession.LOGIN_USER.getId()));
        ContributeActivity mine = Robolectric.buildActivity(ContributeActivity.class).setup().get();
        ViewPager pager = mine.findViewById(R.id.view_pager);
        Harness.await(() -> pager.getChildCount() == 2 && Harness.texts(page(pager, 0)).contains("灯塔"));
        // With no reason stored, the author's row hides tv_reject_reason.
        assertEquals(View.GONE, page(pager, 0).findViewById(R.id.tv_reject_reason).getVisibility());
    }
}
