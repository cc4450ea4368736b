/*
 * Tests the article comment page against the test server, reached as a user reaches it. A tagged
 * row opens the reader through ToolbarUtils.ARTICLE_CLICK, and the reader's comment button opens
 * the comments. Posting, answering and deleting go through dialogs, each taken as the latest
 * dialog shown. Results are checked by the title count "评论(n)" and the row texts, often on a
 * freshly opened page so the change is known to be kept by the server.
 */
package com.orange.maichong.pages.articlecommentpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.pages.articlepage.ArticleActivity;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleCommentActivityTest {

    /** The comments of an article, opened from its reader's comment button. */
    private static ArticleCommentActivity openComments(String articleId) {
        // A bare activity and a plain View, tagged with the article link, stand in for a list row.
        // The shared click listener starts the reader from that tag.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        View row = new View(list);
        row.setTag("garlalor://article/get?id=" + articleId);
        ToolbarUtils.ARTICLE_CLICK.onClick(row);
        ArticleActivity reader = Harness.open(shadowOf(list).getNextStartedActivity(), ArticleActivity.class);
        // The comment count filling in shows the reader has its article data before the comment
        // button is clicked.
        Harness.await(() -> ((TextView) reader.findViewById(R.id.tv_comment_count)).length() > 0);
        reader.findViewById(R.id.iv_comment).performClick();
        return Harness.open(shadowOf(reader).getNextStartedActivity(), ArticleCommentActivity.class);
    }

    private static RecyclerView list(ArticleCommentActivity comments) {
        // The rows live in the RecyclerView wrapped by the pull-to-refresh view, not in the
        // wrapper itself.
        return ((PullToRefreshRecyclerView) comments.findViewById(R.id.refresh_list)).getRefreshableView();
    }

    private static String title(ArticleCommentActivity comments) {
        return ((TextView) comments.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The text of the comment row at position, with the comment it answers. */
    private static String row(ArticleCommentActivity comments, int position) {
        // The body text, plus " <" and the answered comment when the remark view is visible. An
        // answer reads, for example, "我也这么觉得 <潮水写得真美".
        View row = row(list(comments), position);
        TextView remark = row.findViewById(R.id.tv_remark);
        return ((TextView) row.findViewById(R.id.tv_body)).getText()
                + (remark.getVisibility() == View.VISIBLE ? " <" + remark.getText() : "");
    }

    /** The comment row at position, once the list shows it. */
    private static View row(RecyclerView list, int position) {
        // Waits until more than position rows with a body are shown, so position 0 needs one row.
        // The rows are read again after the wait because the list may have rebound them.
        Harness.await(() -> Harness.rows(list, R.id.tv_body).size() > position);
        return Harness.rows(list, R.id.tv_body).get(position);
    }

    private static void send(ArticleCommentActivity comments, String text) {
        // The input dialog must already be open, from the write button or from a row's answer
        // icon, before this is called.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_article_comment)).setText(text);
        input.findViewById(R.id.tv_send).performClick();
    }

    private static String toast() {
        // Reads the text from the tv_toast view of the latest toast, so it only works for toasts
        // built with that custom layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void aCommentIsPostedAnsweredAndDeleted() {
        Harness.login();
        ArticleCommentActivity comments = openComments("3");
        // Article 3 starts with no comments; each later count is measured from this zero.
        Harness.await(() -> "评论(0)".equals(title(comments)));

        comments.findViewById(R.id.tv_write_comment).performClick();
        send(comments, "潮水写得真美");
        Harness.await(() -> "评论(1)".equals(title(comments)));
        Harness.await(() -> "潮水写得真美".equals(row(comments, 0)));

        row(list(comments), 0).findViewById(R.id.iv_article_comment).performClick();
        send(comments, "我也这么觉得");
        Harness.await(() -> "评论(2)".equals(title(comments)));
        // The answer goes to the top, so row 0 is the answer showing the comment it replies to,
        // and the count rises to 2.
        Harness.await(() -> "我也这么觉得 <潮水写得真美".equals(row(comments, 0)));

        // Row 1 is now the first comment. Clicking it opens an action dialog, and delete opens a
        // second confirm dialog; both are reached as the latest dialog.
        row(list(comments), 1).performClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.tv_dialog_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Harness.await(() -> "评论(1)".equals(title(comments)));
        comments.finish();

        ArticleCommentActivity again = openComments("3");
        Harness.await(() -> "评论(1)".equals(title(again)));
        // Reopened, the server still holds the answer but not the deleted comment, so the row
        // shows no " <" part.
        Harness.await(() -> "我也这么觉得".equals(row(again, 0)));
    }

    @Test
    public void afterADeleteTheRowBelowDeletesItsOwnComment() {
        Harness.login();
        ArticleCommentActivity comments = openComments("3");
        Harness.await(() -> "评论(0)".equals(title(comments)));
        // Each comment is awaited at row 0 before the next one is sent. After the loop the rows
        // read 三, 二, 一 from the top.
        for (String text : new String[]{"一", "二", "三"}) {
            comments.findViewById(R.id.tv_write_comment).performClick();
            send(comments, text);
            Harness.await(() -> text.equals(row(comments, 0)));
        }

        row(list(comments), 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // Deleting row 0 removes 三, leaving 二 on top. The second delete on the same row must
        // remove 二 itself rather than the comment that row held before, leaving only 一.
        Harness.await(() -> "评论(2)".equals(title(comments)) && "二".equals(row(comments, 0)));
        row(list(comments), 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Harness.await(() -> "评论(1)".equals(title(comments)));
        assertEquals("一", row(comments, 0));
    }

    @Test
    public void anEmptyCommentIsRefusedAndNothingIsSent() {
        Harness.login();
        ArticleCommentActivity comments = openComments("3");
        Harness.await(() -> "评论(0)".equals(title(comments)));
        comments.findViewById(R.id.tv_write_comment).performClick();
        send(comments, "");
        // The empty text is refused at once with a toast, before any request.
        assertEquals("评论不能为空", toast());
        comments.finish();

        ArticleCommentActivity again = openComments("3");
        // A fresh page still counts zero, so nothing reached the server.
        Harness.await(() -> "评论(0)".equals(title(again)));
    }

    @Test
    public void onlyTheCommentsOrTheArticlesAuthorIsOfferedDelete() {
        // article 1 is user 2's; its comments are user 3's and user 2's; user 1 reads
        Harness.login();
        ArticleCommentActivity comments = openComments("1");
        Harness.await(() -> "评论(2)".equals(title(comments)));
        row(list(comments), 0).performClick();
        // User 1 wrote neither row 0's comment nor the article, so the action dialog hides delete
        // with GONE.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_delete).getVisibility());
        comments.finish();

        Harness.login("13800000002", "123456");
        ArticleCommentActivity author = openComments("1");
        Harness.await(() -> "评论(2)".equals(title(author)));
        row(list(author), 1).performClick();
        // As user 2, the article's author, row 1 offers delete.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_delete).getVisibility());
    }
}
