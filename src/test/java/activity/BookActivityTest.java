/*
 * Exercises the book pages after Harness.login: opening a book by its link, then creating, editing
 * and stopping one. It also covers reordering chapters by dragging, subscribing, and picking one
 * of the user's books as a result. Each page is opened from the intent the previous page started,
 * and book details are read through the header of the GragImgFooterListView. Results are handed
 * back with receiveResult. drag and row act only on rows the list has laid out, which the tall
 * screen provides.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import widget.CircularProgressBar;
import widget.GragImgFooterListView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class BookActivityTest {

    /**
     * A book as its link (a search result, a list row) opens it, once its server copy has come
     * (the page shows the copy it keeps first, and spins until the server answers).
     */
    static BookActivity open(String id) {
        // Scoping the link to the app's own package makes the view intent reach BookActivity
        // rather than any other handler.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://pook?id=" + id));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        BookActivity book = Harness.open(link, BookActivity.class);
        CircularProgressBar loading = header(book).findViewById(R.id.cp_book);
        // Ready means the header's progress bar state is false and the title is filled in, so the
        // chapters and counts asserted later come from the server's answer.
        Harness.await(() -> !loading.getState() && !title(book).isEmpty());
        return book;
    }

    static String title(BookActivity book) {
        return ((TextView) ((GragImgFooterListView) book.findViewById(R.id.lv_pook)).getHeadView()
                .findViewById(R.id.tv_book_title)).getText().toString();
    }

    static View header(BookActivity book) {
        return ((GragImgFooterListView) book.findViewById(R.id.lv_pook)).getHeadView();
    }


    /** The page a screen started (explicitly), started for real. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return Harness.open(shadowOf(from).getNextStartedActivity(), expected);
    }

    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void opensABookWithItsChaptersNewestFirst() {
        Harness.login();
        BookActivity book = open("3");
        View list = book.findViewById(R.id.lv_pook);
        assertEquals("晚风集", title(book));
        assertEquals(Arrays.asList("灯塔", "晚风", "远行"), Views.texts(list, R.id.tv_book_chapter_name));
        // Chapter numbers are zero-padded and, like the names, run newest first.
        assertEquals(Arrays.asList("03", "02", "01"), Views.texts(list, R.id.tv_book_article_id));
        assertEquals("84字", ((TextView) header(book).findViewById(R.id.tv_book_font_count)).getText().toString());
        // the owner edits and sorts, and sees the number of subscribers instead of a subscribe button
        assertEquals(View.VISIBLE, header(book).findViewById(R.id.tv_book_edit).getVisibility());
        assertEquals(View.VISIBLE, header(book).findViewById(R.id.tv_book_px).getVisibility());
        assertEquals("1订阅", ((TextView) header(book).findViewById(R.id.tv_book_sub_num)).getText().toString());
    }

    @Test
    public void createsABook() {
        Harness.login();
        // the write menu's book item
        CreatePookActivity create = Robolectric.buildActivity(CreatePookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreatePookActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.et_create_book_name)).setText("夏夜集");
        ((EditText) create.findViewById(R.id.et_create_book_note)).setText("夏天夜里写的");
        ((EditText) create.findViewById(R.id.et_create_mook_label)).setText("短篇");
        create.findViewById(R.id.iv_create_main_color3).performClick();
        create.findViewById(R.id.tv_create_book).performClick();
        // no background yet: the page asks, and the book goes without one
        Dialog noBackground = ShadowDialog.getLatestDialog();
        assertTrue(noBackground.isShowing());
        tap(noBackground, R.id.tv_dialog_upload);
        // The page finishes only after the create request completes, so awaiting that means the
        // new book exists before My books is opened.
        Harness.await(create::isFinishing);

        // MyBookActivity is opened for a result from a bare host activity with request code 18, as
        // a caller picking a book would open it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivityForResult(new Intent(host, MyBookActivity.class), 18);
        MyBookActivity mine = next(host, MyBookActivity.class);
        Harness.await(() -> Views.texts(mine.findViewById(R.id.lv_my_book), R.id.tv_my_book_title).size() == 2);
        // The new book lists ahead of the one the user already had.
        assertEquals(Arrays.asList("夏夜集", "晚风集"), Views.texts(mine.findViewById(R.id.lv_my_book), R.id.tv_my_book_title));
    }

    @Test
    public void aBookNeedsANameAndADescription() {
        Harness.login();
        CreatePookActivity create = Robolectric.buildActivity(CreatePookActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_create_book_name)).setText("夏夜集");
        // With only the name filled in, the page refuses at once: a toast, no background dialog,
        // and it stays open.
        create.findViewById(R.id.tv_create_book).performClick();
        assertEquals(create.getString(R.string.err_book_name), Harness.toast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(create.isFinishing());
    }

    @Test
    public void editsMyBookThenStopsIt() {
        Harness.login();
        BookActivity book = open("3");
        header(book).findViewById(R.id.tv_book_edit).performClick();
        Intent editing = shadowOf(book).getNextStartedActivity();
        EditPookActivity edit = Harness.open(editing, EditPookActivity.class);
        EditText name = edit.findViewById(R.id.et_create_book_name);
        assertEquals("晚风集", name.getText().toString());
        name.setText("晚风新集");
        edit.findViewById(R.id.tv_create_book).performClick();
        Harness.await(edit::isFinishing);
        // Saving finishes the edit page with result 18; handing that back makes the book page
        // reload and show the new title.
        assertEquals(18, shadowOf(edit).getResultCode());
        shadowOf(book).receiveResult(editing, 18, null);
        Harness.await(() -> "晚风新集".equals(title(book)));

        header(book).findViewById(R.id.tv_book_edit).performClick();
        editing = shadowOf(book).getNextStartedActivity();
        EditPookActivity stop = Harness.open(editing, EditPookActivity.class);
        // Stopping asks for confirmation; the sure button finishes with result 19, and on that
        // code the book page closes itself.
        stop.findViewById(R.id.tv_book_stop).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.tv_dialog_sure);
        Harness.await(stop::isFinishing);
        assertEquals(19, shadowOf(stop).getResultCode());
        shadowOf(book).receiveResult(editing, 19, null);
        assertTrue(book.isFinishing());

        // the book is gone: its link says so and closes
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://pook?id=3"));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        BookActivity gone = Harness.open(link, BookActivity.class);
        Harness.await(gone::isFinishing);
        assertEquals("该书籍已被删除", Harness.toast());
    }

    /** Drags the catalog row showing the title by its handle onto the row showing another. */
    private static void drag(ListView list, String from, String onto) {
        View source = row(list, from);
        View target = row(list, onto);
        View handle = source.findViewById(R.id.frag);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The handle's centre in the list's own coordinates is its window position less the
        // list's, plus half its size. For example, a 40-pixel handle at window x 340 in a list at
        // x 0 gives x 360.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // getTop is already relative to the list, so the target row's centre needs no offset.
        float to = target.getTop() + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart each step y a tenth of the way, so at i = 5 the finger is halfway
        // from the handle to the target centre.
        for (int i = 1; i <= 10; i++) {
            t += 20;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10, 0));
            Harness.await(() -> true);
        }
        // Lifting on the target's centre drops the row there.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
        // the dropped row settles in its place: the list's drop animation posts itself for the next
        // frame until its time is up, so the frames are stepped one by one
        for (int i = 0; i < 60; i++) {
            // Sixty 16 ms frames cover 960 ms of clock for the animation to run out.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Harness.await(() -> true);
    }

    private static View row(ListView list, String title) {
        // Only laid-out children are searched, so a title scrolled out of view ends the test with
        // an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_book_article_title);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void reordersTheChaptersOfMyBook() {
        Harness.login();
        BookActivity book = open("3");
        GragImgFooterListView list = book.findViewById(R.id.lv_pook);
        TextView sort = header(book).findViewById(R.id.tv_book_px);
        // In the owner's book, the sort button turns the chapter list into the draggable catalog.
        sort.performClick();
        // the catalog, oldest first, each row with its drag handle
        Harness.await(() -> Views.texts(list, R.id.tv_book_article_title).size() == 3);
        assertEquals(Arrays.asList("远行", "晚风", "灯塔"), Views.texts(list, R.id.tv_book_article_title));
        // While sorting, the button's label changes, and pressing it again saves the order.
        assertEquals("确定", sort.getText().toString());
        drag(list, "灯塔", "远行");
        // Dropping the last row onto the first moves it to the top and shifts the others down one.
        assertEquals(Arrays.asList("灯塔", "远行", "晚风"), Views.texts(list, R.id.tv_book_article_title));
        sort.performClick();
        // The label coming back means the save has finished.
        Harness.await(() -> "排序".equals(sort.getText().toString()));

        BookActivity again = open("3");
        // Reopened, the book lists chapters newest first, which is the saved catalog order
        // reversed: 灯塔, 远行, 晚风 becomes 晚风, 远行, 灯塔.
        assertEquals(Arrays.asList("晚风", "远行", "灯塔"), Views.texts(again.findViewById(R.id.lv_pook), R.id.tv_book_chapter_name));
    }

    @Test
    public void aDropListenerOfTheCallersOwnStillHearsTheDropAfterADragListenerIsSet() {
        Harness.login();
        BookActivity book = open("3");
        GragImgFooterListView list = book.findViewById(R.id.lv_pook);
        header(book).findViewById(R.id.tv_book_px).performClick();
        Harness.await(() -> Views.texts(list, R.id.tv_book_article_title).size() == 3);
        List<String> heard = new ArrayList<>();
        // The test's own drop listener is set first, then a drag listener; both must be told of
        // the drop, the drop before the drag end.
        list.setDropListener((from, to) -> heard.add("drop"));
        list.setDragListener(new GragImgFooterListView.DragListener() {
            @Override
            public void drag(int from, int to) {
            }

            @Override
            public void dragEnd() {
                heard.add("end");
            }
        });
        drag(list, "灯塔", "远行");
        assertEquals(Arrays.asList("drop", "end"), heard);
    }

    @Test
    public void subscribesToABookWhoseOwnerSeesItsSubscribers() {
        Harness.login();
        BookActivity book = open("1");
        View subscribe = header(book).findViewById(R.id.ll_book_sub);
        TextView label = header(book).findViewById(R.id.tv_book_follow);
        // Book 1 is someone else's, so the header offers a subscribe button and shows one
        // subscriber.
        assertEquals("订阅", label.getText().toString());
        subscribe.performClick();
        Harness.await(() -> "已订阅".equals(label.getText().toString()));
        // Subscribing raises the count from 1 to 2.
        assertEquals("2", ((TextView) header(book).findViewById(R.id.tv_book_follow_num)).getText().toString());

        // Signed in as the book's owner, the header shows a subscriber count that opens the list
        // of subscribers.
        Harness.login("13800000002");
        BookActivity own = open("1");
        View subscribers = header(own).findViewById(R.id.ll_book_sub_num);
        assertEquals(View.VISIBLE, subscribers.getVisibility());
        subscribers.performClick();
        BookAttentionActivity list = next(own, BookAttentionActivity.class);
        Harness.await(() -> Views.texts(list.findViewById(R.id.lv_messgae_second), R.id.tv_message_content_second2).size() == 2);
        assertEquals(Arrays.asList("橙子", "远山"), Views.texts(list.findViewById(R.id.lv_messgae_second), R.id.tv_message_content_second2));
    }

    @Test
    public void subscribingNeedsALogin() {
        BookActivity book = open("1");
        header(book).findViewById(R.id.ll_book_sub).performClick();
        // A signed-out tap only shows a dialog, leaving the label and count as they were.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("订阅", ((TextView) header(book).findViewById(R.id.tv_book_follow)).getText().toString());
        assertEquals("1", ((TextView) header(book).findViewById(R.id.tv_book_follow_num)).getText().toString());
    }

    @Test
    public void picksOneOfMyBooks() {
        Harness.login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivityForResult(new Intent(host, MyBookActivity.class), 18);
        MyBookActivity mine = next(host, MyBookActivity.class);
        ListView list = (ListView) ((com.orange.maichong.widget.pullTorefresh.PullToRefreshListView)
                mine.findViewById(R.id.lv_my_book)).getRefreshableView();
        Harness.await(() -> Views.texts(list, R.id.tv_my_book_title).size() == 1);
        View row = Views.all(list, R.id.tv_my_book_title).get(0);
        // The position is taken from the row view, so any rows the pull-to-refresh list keeps
        // ahead of the books are counted rather than assumed to be none.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        assertTrue(mine.isFinishing());
        assertEquals(18, shadowOf(mine).getResultCode());
        // The pick returns result code 18, the book's link under p and its name under bn.
        assertEquals("garlalor://pook?id=3", shadowOf(mine).getResultIntent().getStringExtra("p"));
        assertEquals("晚风集", shadowOf(mine).getResultIntent().getStringExtra("bn"));
    }
}
