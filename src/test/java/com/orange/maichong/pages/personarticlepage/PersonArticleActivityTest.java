/*
 * Tests the per-user article list: opening it from a profile's class labels or from the me tab,
 * sorting it through a popup, and deleting an article by swiping. gesture() feeds real touch
 * sequences to the list, with coordinates from centre(), because the swipe list reacts to touches
 * rather than to performClick. After each gesture the main looper runs one second ahead, so
 * delayed work queued by the touch runs before anything is read. Results are checked by row
 * titles, and a delete is also checked on a fresh page built from the same intent.
 */
package com.orange.maichong.pages.personarticlepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.pages.mainpage.MainActivity;
import com.orange.maichong.pages.personpage.PersonActivity;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshSwipeRecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PersonArticleActivityTest {

    /** The rows of the list, as the SwipeListView gets touches. */
    private static View rows(PersonArticleActivity page) {
        // The inner list of the pull-to-refresh wrapper; touches are dispatched to it directly.
        return ((PullToRefreshSwipeRecyclerView) page.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
    }

    private static List<String> titles(PersonArticleActivity page) {
        // Titles of the rows that are laid out, in layout order.
        return Views.texts(rows(page), R.id.tv_title);
    }

    /** A touch on the list from (x0, y) through the given x values (a tap when there are none). */
    private static void gesture(View list, float x0, float y, float... xs) {
        // Event times start at current uptime and step 16 ms per move; the up comes 16 ms after
        // the last move. With two moves: down at t, moves at t+16 and t+32, up at t+48.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // With no xs the up lands where the down did, giving a tap.
        float x = x0;
        for (float next : xs) {
            x = next;
            t += 16;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, y, 0));
        // idleFor moves the looper clock one second ahead, running messages due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The centre of a view, in the coordinates of list (one of its ancestors). */
    private static float[] centre(View list, View view) {
        int[] a = new int[2];
        int[] b = new int[2];
        list.getLocationInWindow(a);
        view.getLocationInWindow(b);
        // Subtracts the list's window position from the view's, then adds half the view's size:
        // list at (0,100), view at (50,300) sized 200x80 gives (150, 240).
        return new float[]{b[0] - a[0] + view.getWidth() / 2f, b[1] - a[1] + view.getHeight() / 2f};
    }

    /** The owner's list, opened from the profile's "all articles" class. */
    private static PersonArticleActivity openOwnList() {
        // Logs in as user 2 so the list belongs to the viewer and the owner's tools apply.
        Harness.login("13800000002", "123456");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("garlalor://user?id=2"));
        PersonActivity profile = Robolectric.buildActivity(PersonActivity.class, link).setup().get();
        View header = profile.findViewById(R.id.rv_person);
        // Waits for the class labels and for the header's first content text to be filled in.
        Harness.await(() -> Views.texts(header, R.id.tv_article_class).contains("全部文章")
                && !Views.texts(header, R.id.tv_person_content).get(0).isEmpty());
        // The first class label is tapped; the list page is built from the intent it starts.
        Views.all(header, R.id.tv_article_class).get(0).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(PersonArticleActivity.class.getName(), next.getComponent().getClassName());
        PersonArticleActivity page = Robolectric.buildActivity(PersonArticleActivity.class, next).setup().get();
        // The owner's list holds two articles once loaded.
        Harness.await(() -> titles(page).size() == 2);
        return page;
    }

    @Test
    public void theOwnerSortsTheListAndDeletesAnArticleBySwiping() {
        PersonArticleActivity page = openOwnList();
        assertEquals(Arrays.asList("旧书店", "雨夜"), titles(page));

        // the order: the header's label opens the other orders; the oldest first
        View list = rows(page);
        // The sort label sits in the list header, so it is tapped with a touch at its centre.
        View sort = Views.all(list, R.id.tv_sort).get(0);
        float[] at = centre(list, sort);
        gesture(list, at[0], at[1]);
        // The popup is its own window; the view added last holds the sort choices, and
        // tv_pop_right2 puts the oldest first.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(page.getWindowManager())).getViews();
        View popup = windows.get(windows.size() - 1).findViewById(R.id.tv_pop_right2);
        popup.performClick();
        Harness.await(() -> titles(page).equals(Arrays.asList("雨夜", "旧书店")));
        assertEquals(Arrays.asList("最早"), Views.texts(list, R.id.tv_sort));

        // swiping the first article left uncovers its actions; delete asks first
        View first = Views.all(list, R.id.front).get(0);
        float[] row = centre(list, first);
        // A leftward swipe at the row's vertical centre, from 20 px inside the right edge to x =
        // 20: on a 400-px list, x runs 380, 340, 200, 20.
        gesture(list, list.getWidth() - 20, row[1], list.getWidth() - 60, list.getWidth() / 2f, 20);
        // The swipe uncovers the delete action, which is tapped by a touch at its centre and then
        // confirmed in the dialog.
        View delete = Views.all(list, R.id.tv_delete).get(0);
        float[] button = centre(list, delete);
        gesture(list, button[0], button[1]);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Harness.await(() -> titles(page).equals(Arrays.asList("旧书店")));

        // gone on the server too
        PersonArticleActivity again = Robolectric.buildActivity(PersonArticleActivity.class, page.getIntent()).setup().get();
        Harness.await(() -> titles(again).equals(Arrays.asList("旧书店")));
    }

    @Test
    public void myArticlesOpenFromTheMeTab() {
        Harness.login();
        // The main screen opened by link on tab 4 shows the entry to the user's own articles.
        Intent tab = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("garlalor://main?tab=4"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        Harness.await(() -> home.findViewById(R.id.rl_person_my_article) != null);
        home.findViewById(R.id.rl_person_my_article).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonArticleActivity.class.getName(), next.getComponent().getClassName());
        PersonArticleActivity page = Robolectric.buildActivity(PersonArticleActivity.class, next).setup().get();
        Harness.await(() -> titles(page).equals(Arrays.asList("灯塔", "晚风", "远行")));
        // The manager button shows on the user's own list.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_manager).getVisibility());
    }

    @Test
    public void aVisitorSeesTheArticlesOfOneClassWithoutTheOwnersTools() {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("garlalor://user?id=3"));
        PersonActivity profile = Robolectric.buildActivity(PersonActivity.class, link).setup().get();
        View header = profile.findViewById(R.id.rv_person);
        Harness.await(() -> Views.texts(header, R.id.tv_article_class).contains("诗歌")
                && !Views.texts(header, R.id.tv_person_content).get(0).isEmpty());
        // The third class label is found again through its tag and tapped; the intent it starts
        // carries the name 远山 as its data.
        header.findViewWithTag(Views.all(header, R.id.tv_article_class).get(2).getTag()).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals("远山", next.getDataString());
        PersonArticleActivity page = Robolectric.buildActivity(PersonArticleActivity.class, next).setup().get();
        Harness.await(() -> titles(page).equals(Arrays.asList("海边的诗")));
        assertEquals(View.GONE, page.findViewById(R.id.tv_manager).getVisibility());

        // The visitor's page shows class labels as well; the first one widens the list to both
        // articles.
        Harness.await(() -> !Views.all(page.getWindow().getDecorView(), R.id.tv_article_class).isEmpty());
        Views.all(page.getWindow().getDecorView(), R.id.tv_article_class).get(0).performClick();
        Harness.await(() -> titles(page).equals(Arrays.asList("海边的诗", "山中来信")));
    }
}
