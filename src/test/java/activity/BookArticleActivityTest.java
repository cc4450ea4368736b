/*
 * Reads chapters in BookArticleActivity, reached by tapping a chapter row of a book opened with
 * BookActivityTest.open. Pulling up from the end loads the next chapter, and the bottom bar
 * praises, comments on, shares and reports the one shown. shown takes the title from the
 * WebViewFragment's article and praises reads the count label, so each await holds until both the
 * chapter and its counts have arrived.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.pages.articlecommentpage.ArticleCommentActivity;
import com.orange.maichong.pages.articlelongsharepage.ArticleLongShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fragment.WebViewFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = ShadowCapturingWebView.class)
public class BookArticleActivityTest {

    /** Opens a book and taps its chapter of this title: the chapters page, once the chapter has come. */
    static BookArticleActivity read(String bookId, String chapter) {
        BookActivity book = BookActivityTest.open(bookId);
        for (View title : Views.all(book.findViewById(R.id.lv_pook), R.id.tv_book_chapter_name)) {
            if (chapter.equals(((TextView) title).getText().toString())) {
                ((View) title.getParent().getParent()).performClick();
            }
        }
        BookArticleActivity page = BookActivityTest.next(book, BookArticleActivity.class);
        // Waiting for a praise count other than 0 means read suits only chapters that have been
        // praised at least once.
        Harness.await(() -> chapter.equals(shown(page)) && !"0".equals(praises(page)));
        return page;
    }

    /** The chapter the page shows. */
    static String shown(BookArticleActivity page) {
        WebViewFragment fragment = (WebViewFragment) page.getSupportFragmentManager().findFragmentById(R.id.pull_to_next_page);
        // Returns null until the fragment is attached and has its article, so polling it before
        // loading is done gives null rather than failing.
        return fragment == null || fragment.getArticleApi() == null ? null : fragment.getArticleApi().getTitle();
    }

    static String praises(BookArticleActivity page) {
        return ((TextView) page.findViewById(R.id.tv_article_praise_num)).getText().toString();
    }

    /** Pulls the page up from its end: the chapter after it comes. */
    static void pullUp(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 1800, 0));
        // After the press at y 1800 near the bottom of the tall screen come sixteen moves, from
        // 1700 up to 200 in steps of 100, each 16 ms apart.
        for (int y = 1700; y >= 200; y -= 100) {
            t += 16;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 200, 200, 0));
    }

    @Test
    public void readsABooksChaptersOneAfterAnother() {
        BookArticleActivity page = read("1", "雨夜");
        assertEquals("12", praises(page));
        pullUp(page.findViewById(R.id.pullToNextLayout));
        // The chapter after 雨夜 is 旧书店, with its own count of 8.
        Harness.await(() -> "旧书店".equals(shown(page)) && "8".equals(praises(page)));
        assertEquals("旧书店", shown(page));
    }

    @Test
    public void praisesCommentsOnAndSharesAChapter() {
        Harness.login();
        BookArticleActivity page = read("1", "旧书店");
        page.findViewById(R.id.ll_article_praise).performClick();
        Harness.await(() -> "9".equals(praises(page)));

        page.findViewById(R.id.ll_article_comment).performClick();
        Intent comment = shadowOf(page).getNextStartedActivity();
        assertEquals("4", comment.getStringExtra("a"));
        assertEquals("2", comment.getStringExtra("au"));
        Harness.open(comment, ArticleCommentActivity.class);

        page.findViewById(R.id.ll_article_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Choosing WeChat closes the share dialog, and the same share reference is used again
        // after the next tap on share.
        share.findViewById(R.id.fl_share_wechat).performClick();
        assertFalse(share.isShowing());
        page.findViewById(R.id.ll_article_share).performClick();
        share.findViewById(R.id.fl_share_long_image).performClick();
        // The long-image page receives the whole ArticleApi as a serializable extra under a.
        Intent image = shadowOf(page).getNextStartedActivity();
        assertEquals("旧书店", ((ArticleApi) image.getSerializableExtra("a")).getTitle());
        Harness.open(image, ArticleLongShareActivity.class);

        // the praise is kept: the book's list counts it
        BookActivity book = BookActivityTest.open("1");
        assertEquals("9", Views.texts(book.findViewById(R.id.lv_pook), R.id.tv_book_chapter_praise).get(0));
    }

    @Test
    public void aReportTheServerRefusesSaysWhy() {
        BookArticleActivity page = read("1", "旧书店");
        page.findViewById(R.id.iv_article_point).performClick();
        // A report made while signed out is refused, and the toast carries the reason.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_warn_sex).performClick();
        Harness.await(() -> "请先登录".equals(Harness.toast()));
    }

    @Test
    public void praisingNeedsALogin() {
        BookArticleActivity page = read("1", "旧书店");
        page.findViewById(R.id.ll_article_praise).performClick();
        Harness.await(() -> true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Without a login the count stays at the loaded 8.
        assertEquals("8", praises(page));
    }
}
