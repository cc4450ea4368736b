/*
 * Drives the pull-to-refresh list with synthetic touch events under Robolectric. Setup inflates
 * the list from its layout, puts it in an activity so it is measured, and records which refresh
 * callback fires. Each drag becomes a down, a series of moves and an up, after which the main
 * looper clock is advanced so scroll animations finish. The tests cover the pull distance needed
 * to refresh, the mode and footer settings that gate pulling up, and when the footer shows its end
 * mark.
 */
package com.orange.maichong.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.orange.maichong.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    private PullToRefreshListView listView;
    /**
     * JUnit creates a new instance for every test, so the list starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = (PullToRefreshListView) LayoutInflater.from(activity)
                .inflate(R.layout.layout_pull_to_refresh_listview, new FrameLayout(activity), false);
        activity.setContentView(listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                calls.add("up");
            }
        });
        // Running pending work lays the list out, so the header has its real height before any
        // test reads it.
        idle(0);
    }

    private void idle(long millis) {
        // idleFor moves Robolectric's clock, so timed animations run to their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags from y0 through each of the given y values and lets go. */
    private void drag(float y0, float... ys) {
        // Event times start at the current uptime and step 16 ms per frame; the up event repeats
        // the last position.
        long t = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        float y = y0;
        for (float next : ys) {
            y = next;
            t += 16;
            listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 50, y, 0));
    }

    @Test
    public void pullPastTheHeaderRefreshesAndCompletionScrollsBack() {
        // The header's inner frame gives the pull distance the thresholds are measured against.
        int header = listView.findViewById(R.id.fl_inner).getHeight();
        assertTrue(header > 0);
        // The first short moves get the drag started; the last goes more than twice the header
        // height plus 60, far enough to refresh, while one header height in the next test is not.
        drag(10, 30, 40, 40 + 2 * header + 60);
        idle(1000);
        assertEquals("[down]", calls.toString());
        assertTrue(listView.isRefreshing());
        // While refreshing, the view stays scrolled up by exactly one header height so the header
        // remains visible.
        assertEquals(-header, listView.getScrollY());

        // Completion animates the scroll back to 0.
        listView.onRefreshComplete();
        idle(1000);
        assertFalse(listView.isRefreshing());
        assertEquals(0, listView.getScrollY());
    }

    @Test
    public void shortPullOrWrongModeDoesNotRefresh() {
        int header = listView.findViewById(R.id.fl_inner).getHeight();
        // A pull of one header height is too short, so the list springs back without a callback.
        drag(10, 30, 40, 40 + header);
        idle(1000);
        assertTrue(calls.isEmpty());
        assertEquals(0, listView.getScrollY());

        // pulling up loads more only in a mode with the end edge, and only while allowed
        drag(400, 380, 370, 370 - 2 * header - 60);
        idle(1000);
        assertTrue(calls.isEmpty());
        // BOTH adds the end edge, so pulling up becomes possible.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // the footer laid out, as a list that has shown its first page has it
        idle(0);
        // Even in BOTH, pulling up stays off while the footer may not be shown.
        listView.setCanShowFooter(false);
        drag(400, 380, 370, 370 - 2 * header - 60);
        idle(1000);
        assertTrue(calls.isEmpty());
        // With the footer allowed, the same drag fires the up callback exactly once.
        listView.setCanShowFooter(true);
        drag(400, 380, 370, 370 - 2 * header - 60);
        idle(1000);
        assertEquals("[up]", calls.toString());
    }

    @Test
    public void footerShowsTheEndMarkOnlyWhenNoMoreCanLoad() {
        // The end mark sits inside the footer; its grandparent is the container whose visibility
        // the asserts read.
        View end = listView.getRefreshableView().findViewById(R.id.iv_end);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // In BOTH, showFooterLoading hides the footer container; with PULL_FROM_START it shows the
        // container with the end mark visible.
        listView.showFooterLoading();
        assertEquals(View.GONE, ((View) end.getParent().getParent()).getVisibility());
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.showFooterLoading();
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals(View.VISIBLE, ((View) end.getParent().getParent()).getVisibility());
    }
}
