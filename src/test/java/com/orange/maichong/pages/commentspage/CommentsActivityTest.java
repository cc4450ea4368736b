/*
 * Tests the page of comments a user received. comments reads the title and body of each bound row,
 * row finds a row by title prefix, and reply drives the row's reply dialog. One test replies as
 * user 1 and checks on user 2's page that the reply arrived with the comment it answers. The other
 * shows that an empty reply is refused on the spot, the dialog stays open and nothing reaches user
 * 2.
 */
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
        // Only attached children that have a title_text are counted, so views without one are
        // skipped, and rows not laid out are not seen.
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

    /** The row whose title starts so. */
    private static View row(CommentsActivity page, String title) {
        // Returns the first attached row whose title starts with the prefix, or null when none is
        // bound; reply then throws on that null.
        RecyclerView list = list(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleText = list.getChildAt(i).findViewById(R.id.title_text);
            if (titleText != null && titleText.getText().toString().startsWith(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the reply dialog of the row whose title starts so, and sends the text. */
    private static void reply(CommentsActivity page, String title, String text) {
        row(page, title).findViewById(R.id.tv_send_report).performClick();
        // The dialog opened by the row's button is taken as the latest dialog Robolectric
        // recorded; the text goes into its comment field and tv_send submits it.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_article_comment)).setText(text);
        dialog.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void theCommentsIReceivedShowAndMyReplyReachesTheCommenter() {
        Harness.login();
        CommentsActivity page = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        // The seed gives user 1 two received comments: a reply to his comment first, then a
        // comment on his article.
        Harness.await(() -> comments(page).size() == 2);
        assertEquals("[青木 回复了你的评论: 我们那里吃汤圆。, 青木 评论了文章《远行》: 结尾很动人]", comments(page).toString());

        reply(page, "青木 评论了文章", "谢谢你读到最后");
        Harness.await(() -> "回复成功".equals(Harness.toast()));
        // A successful reply shows the success toast and closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 青木 finds the reply among the comments received
        UserSession.logout(page);
        Harness.login("13800000002", "123456");
        CommentsActivity theirs = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        // On user 2's page the reply from user 1 must be the first row, and that row also shows
        // the comment it answers.
        Harness.await(() -> comments(theirs).size() == 2 && comments(theirs).get(0).startsWith("橙子"));
        assertEquals("[橙子 回复了你的评论: 谢谢你读到最后, 远山 评论了文章《雨夜》: 雨夜写得真好。]", comments(theirs).toString());
        assertTrue(Harness.texts(row(theirs, "橙子")).contains("结尾很动人"));
    }

    @Test
    public void anEmptyReplyIsRefusedByThePageAndNothingIsSent() {
        Harness.login();
        CommentsActivity page = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        Harness.await(() -> comments(page).size() == 2);
        reply(page, "青木 评论了文章", "");
        // The refusal is immediate, so the toast is checked without waiting, and the dialog is
        // still showing.
        assertEquals("内容不能为空", Harness.toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        UserSession.logout(page);
        Harness.login("13800000002", "123456");
        CommentsActivity theirs = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        // User 2's page holds only the seed comment, which shows that no reply was sent.
        Harness.await(() -> "[远山 评论了文章《雨夜》: 雨夜写得真好。]".equals(comments(theirs).toString()));
    }
}
