/*
 * Covers marks on chapter text: selecting text in the book reader's WebView, writing a mark,
 * reading the two mark lists, replying in a mark thread, and sharing a mark as an image card.
 * select fakes a long press on the WebView, then calls the page's JavaScript bridge itself,
 * playing the page script's part, and returns the popup that appears. marks opens the marks page
 * on one of its tabs and waits for rows. The class shadow list adds ShadowCapturingWebView, and
 * select reads the evaluated script and the registered bridge object from the WebView's shadow.
 * Switching login between steps lets a mark written by one user be checked from its chapter
 * author's list.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = ShadowCapturingWebView.class)
public class MarkActivityTest {

    /**
     * Selects text in the chapter's page: a long press asks the page for the word under the
     * finger, and the page answers through the bridge as the selection changes.
     */
    static PopupWindow select(BookArticleActivity page, String text) throws Exception {
        WebView web = page.findViewById(R.id.web_view);
        // The down and up events share the down time t, and the up's event time is t + 1000, with
        // the looper advanced a second in between so that the long-press timeout fires.
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 40, 60, 0));
        // The long press has to ask the page for the selection by evaluating script that names the
        // bridge's selectionChanged callback.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("TextSelection.selectionChanged"));
        Object bridge = shadowOf(web).getJavascriptInterface("TextSelection");
        // The bridge is the app's own object, found by its registered name; invoking
        // selectionChanged(text, 40, 60) reports the selected text and the touch point, as the
        // page script would.
        bridge.getClass().getMethod("selectionChanged", String.class, int.class, int.class).invoke(bridge, text, 40, 60);
        // The popup is shown after posted work runs, so the test waits until it exists and is
        // showing.
        Harness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The marks page, as the message centre opens it, with the page of this tab in view. */
    static View marks(boolean mine) {
        MarkActivity marks = Robolectric.buildActivity(MarkActivity.class).setup().get();
        // The page opens on the others' tab; clicking the "mine" button switches the pager.
        if (mine) {
            marks.findViewById(R.id.rb_notation_mine).performClick();
        }
        ViewPager pager = marks.findViewById(R.id.vp_notation);
        View page = pager.getChildAt(pager.getCurrentItem());
        // The tab's page loads asynchronously; the wait ends as soon as one mark row is present.
        Harness.await(() -> !Views.texts(page, R.id.tv_mark).isEmpty());
        return page;
    }

    @Test
    public void writesAMarkOnSelectedText() throws Exception {
        Harness.login();
        BookArticleActivity page = BookArticleActivityTest.read("1", "旧书店");
        PopupWindow popup = select(page, "旧书店的门开着");
        // The notation button in the selection popup starts the mark-writing page.
        popup.getContentView().findViewById(R.id.iv_notation).performClick();
        MarkArticleActivity write = BookActivityTest.next(page, MarkArticleActivity.class);
        ((EditText) write.findViewById(R.id.et_notation)).setText("想起那家书店");
        write.findViewById(R.id.iv_notate_article_right).performClick();
        // Submitting is asynchronous, so the page finishing and the success toast are both
        // awaited.
        Harness.await(write::isFinishing);
        Harness.await(() -> "批注成功".equals(Harness.toast()));

        // the chapter's author sees it on the marks of their articles
        Harness.login("13800000002");
        View mine = marks(true);
        // The new mark is first in the author's list, ahead of the seeded one.
        assertEquals("橙子 批注了你的文章 旧书店", Views.texts(mine, R.id.tv_mark).get(0));
        assertEquals("旧书店的门开着", Views.texts(mine, R.id.tv_notation_content).get(0));
    }

    @Test
    public void anEmptySelectionIsNotMarked() throws Exception {
        Harness.login();
        BookArticleActivity page = BookArticleActivityTest.read("1", "旧书店");
        // A whitespace-only selection is used to test the empty-mark check.
        PopupWindow popup = select(page, "   ");
        popup.getContentView().findViewById(R.id.iv_notation).performClick();
        // The check is immediate: a toast, and no write page started.
        assertEquals("批注内容不能为空", Harness.toast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void showsOthersMarksAndTheMarksOnMyArticles() {
        Harness.login();
        View other = marks(false);
        assertEquals(Arrays.asList("远山 也批注了你批注过的文章 山中来信"), Views.texts(other, R.id.tv_mark));
        assertEquals(Arrays.asList("山里的信走得慢"), Views.texts(other, R.id.tv_notation_content));

        View mine = marks(true);
        assertEquals(Arrays.asList("青木 批注了你的文章 远行"), Views.texts(mine, R.id.tv_mark));
        assertEquals(Arrays.asList("走了很远的路"), Views.texts(mine, R.id.tv_notation_content));
        // its replies
        assertEquals(Arrays.asList("2"), Views.texts(mine, R.id.tv_notation_word_num));
    }

    @Test
    public void opensAMarksThreadAndRepliesButNotWithNothing() {
        Harness.login();
        View mine = marks(true);
        // Clicking the first row starts a deep link carrying the mark id; the started intent is
        // read from the application's shadow.
        Views.all(mine, R.id.ll_mark_click).get(0).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("garlalor://mark?markId=1", link.getDataString());
        MarkCommentActivity thread = Harness.open(link, MarkCommentActivity.class);
        View list = thread.findViewById(R.id.lv_mark);
        Harness.await(() -> Views.texts(list, R.id.tv_mark_comment2).size() == 1);
        // findViewById on the list returns the first matching view, which is the thread's header
        // showing the mark itself.
        assertEquals("青木", ((TextView) list.findViewById(R.id.tv_mark_user)).getText().toString());
        assertEquals("想起第一次一个人出门", ((TextView) list.findViewById(R.id.tv_mark_content)).getText().toString());
        assertTrue(((TextView) list.findViewById(R.id.tv_mark_comment_article)).getText().toString().startsWith("走了很远的路"));
        // my replies on one side, others' on the other
        assertEquals(Arrays.asList("谢谢你读到这里"), Views.texts(list, R.id.tv_mark_comment2));
        assertEquals(Arrays.asList("期待下一篇"), Views.texts(list, R.id.tv_mark_comment1));

        // The add button starts the reply page, which is then opened from its intent.
        thread.findViewById(R.id.iv_add_comment).performClick();
        Intent replying = shadowOf(thread).getNextStartedActivity();
        MarkAddComment reply = Harness.open(replying, MarkAddComment.class);
        // An empty reply is refused with a toast, and the reply page stays open.
        reply.findViewById(R.id.tv_mark_add_comment).performClick();
        assertEquals("评论不能为空", Harness.toast());
        assertFalse(reply.isFinishing());
        ((EditText) reply.findViewById(R.id.et_mark_add_comment)).setText("下一篇快写好了");
        reply.findViewById(R.id.tv_mark_add_comment).performClick();
        Harness.await(reply::isFinishing);
        // The reply page ends with result code 22. The same code is then delivered to the thread
        // through receiveResult, which makes the thread load the new reply.
        assertEquals(22, shadowOf(reply).getResultCode());
        shadowOf(thread).receiveResult(replying, 22, null);
        Harness.await(() -> Views.texts(list, R.id.tv_mark_comment2).size() == 2);
        // The new reply is added after the existing reply.
        assertEquals(Arrays.asList("谢谢你读到这里", "下一篇快写好了"), Views.texts(list, R.id.tv_mark_comment2));
    }

    @Test
    public void sharesAMarkAsAnImageCard() throws Exception {
        BookArticleActivity page = BookArticleActivityTest.read("1", "旧书店");
        PopupWindow popup = select(page, "旧书店的门开着");
        popup.getContentView().findViewById(R.id.iv_share).performClick();
        MarkShareActivity card = BookActivityTest.next(page, MarkShareActivity.class);
        ViewPager styles = card.findViewById(R.id.vp_share);
        View shown = styles.getChildAt(styles.getCurrentItem());
        // a short text takes the first style
        assertEquals(0, styles.getCurrentItem());
        assertEquals("旧书店", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("青木", ((TextView) shown.findViewById(R.id.tv_author)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.tv_mark)).getText().toString().startsWith("旧书店的门开着"));
        // The year field shows the current calendar year, so the assertion holds in any year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                ((TextView) shown.findViewById(R.id.tv_share_type_year1)).getText().toString());

        // The second style button moves the pager to item 1, and the background toggle shows the
        // second background image while hiding the first.
        card.findViewById(R.id.rb_mark_share2).performClick();
        assertEquals(1, styles.getCurrentItem());
        card.findViewById(R.id.iv_share_type2_bg).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_type2_b_g).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.iv_type1_b_g).getVisibility());

        card.findViewById(R.id.tv_save).performClick();
        Harness.await(() -> "图片已保存".equals(Harness.toast()));
        // Saving writes one non-empty image into the pic folder under the SD card path; the count
        // of 1 assumes the folder holds no earlier files.
        File[] saved = new File(FileUtil.getSdCardPath() + "/examplereader/pic/").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // The share button opens a dialog, which is taken as the latest dialog shown.
        card.findViewById(R.id.tv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
    }
}
