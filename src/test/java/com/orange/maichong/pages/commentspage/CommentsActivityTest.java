package com.orange.maichong.pages.commentspage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    private static RecyclerView list(CommentsActivity page) {
        return ((PullToRefreshRecyclerView) page.findViewById(R.id.refresh_view)).getRefreshableView();
    }

    /** Each comment row: its title, then its body. */
    private static List<String> comments(CommentsActivity page) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.title_text) != null) {
                rows.add(((TextView) row.findViewById(R.id.title_text)).getText() + ": "
                        + ((TextView) row.findViewById(R.id.body_text)).getText());
            }
        }
        return rows;
    }

    /** Opens the reply dialog of the row whose title starts so, and sends the text. */
    private static void reply(CommentsActivity page, String title, String text) {
        RecyclerView list = list(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView titleText = row.findViewById(R.id.title_text);
            if (titleText != null && titleText.getText().toString().startsWith(title)) {
                row.findViewById(R.id.tv_send_report).performClick();
            }
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_article_comment)).setText(text);
        dialog.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void theCommentsIReceivedShowAndMyReplyReachesTheCommenter() {
        Harness.login("13800000001");
        CommentsActivity page = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        Harness.await(() -> comments(page).size() == 2);
        assertEquals("[远山 回复了你的评论: 谢谢，那是真事, 青木 评论了文章《远行》: 结尾很动人]", comments(page).toString());

        reply(page, "青木", "谢谢你读到最后");
        Harness.await(() -> "回复成功".equals(Harness.toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 青木 finds the reply among the comments received
        UserSession.logout(page);
        Harness.login("13800000002");
        CommentsActivity theirs = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        Harness.await(() -> comments(theirs).size() == 1);
        assertEquals("橙子 回复了你的评论: 谢谢你读到最后", comments(theirs).get(0));
        assertEquals("结尾很动人", ((TextView) list(theirs).getChildAt(list(theirs).getChildCount() - 1)
                .findViewById(R.id.remark_text)).getText().toString());
    }

    @Test
    public void anEmptyReplyIsRefusedByThePageAndNothingIsSent() {
        Harness.login("13800000001");
        CommentsActivity page = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        Harness.await(() -> comments(page).size() == 2);
        reply(page, "青木", "");
        assertEquals("内容不能为空", Harness.toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        UserSession.logout(page);
        Harness.login("13800000002");
        CommentsActivity theirs = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        Harness.await(() -> Harness.texts(theirs.getWindow().getDecorView()).contains("还没有收到评论..."));
    }
}
