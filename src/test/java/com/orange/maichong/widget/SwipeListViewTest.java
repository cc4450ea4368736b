/*
 * Tests a swipe-to-reveal RecyclerView. Each row stacks a front view over a back view that holds a
 * delete view at the right. The listener is a dynamic proxy that records click and open callbacks
 * and answers onChangeSwipeMode with the default mode. Gestures are horizontal drags at a fixed y,
 * and because rows are 100 px tall in a 400x600 list, y picks the row: 50 is row 0, 150 row 1 and
 * 250 row 2.
 */
package com.orange.maichong.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.widget.swipelistview.SwipeListView;
import com.orange.maichong.widget.swipelistview.SwipeListViewListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {

    /**
     * The row height in pixels, which ties a touch's y to an adapter position.
     */
    private static final int ROW = 100;
    private SwipeListView list;
    private final List<String> calls = new ArrayList<>();

    /** Rows of a back view with a delete button at its right under a front view with a title. */
    private static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
            FrameLayout back = new FrameLayout(parent.getContext());
            // The back and front ids are set on the two layers; the test reads R.id.front to check
            // each row's offset.
            back.setId(R.id.back);
            TextView delete = new TextView(parent.getContext());
            // This id is what a tap on the back view should report.
            delete.setId(android.R.id.button1);
            back.addView(delete, new FrameLayout.LayoutParams(80, ROW, android.view.Gravity.RIGHT));
            row.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
            FrameLayout front = new FrameLayout(parent.getContext());
            front.setId(R.id.front);
            // An opaque front hides the back view until the row is swiped.
            front.setBackgroundColor(0xFFFFFFFF);
            TextView title = new TextView(parent.getContext());
            title.setId(android.R.id.title);
            front.addView(title, new FrameLayout.LayoutParams(100, ROW));
            row.addView(front, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Four 100 px rows fit within the 600 px list, so every holder is laid out and can be
            // found by position.
            return 4;
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeListView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RowAdapter());
        // The proxy answers every listener method. Only onChangeSwipeMode is given a value,
        // because a null return from any method with a primitive return type would fail when it is
        // unboxed.
        list.setSwipeListViewListener((SwipeListViewListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SwipeListViewListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onChangeSwipeMode")) {
                        return SwipeListView.SWIPE_MODE_DEFAULT;
                    }
                    if (method.getName().startsWith("onClick") || method.getName().equals("onOpened")) {
                        // Each record is the method name followed by its arguments, for example
                        // "onOpened[1, false]".
                        calls.add(method.getName() + Arrays.toString(args));
                    }
                    return null;
                }));
        // The 400 px width is the distance a fully opened front moves, -400.
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 600));
        // One layout pass creates the view holders that front(position) looks up.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void gesture(float x0, float y, float... xs) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        float x = x0;
        for (float next : xs) {
            x = next;
            t += 16;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, y, 0));
        // Each gesture ends by idling, so the open or close animation has settled before anything
        // is asserted.
        idle();
    }

    private View front(int position) {
        // The lookup finds a holder only for a row that is laid out, which all four rows are.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.front);
    }

    @Test
    public void swipeLeftRevealsTheBackAndTapsReportTheTappedView() {
        // Dragging row 1 from x=350 to x=100 opens it fully and reports onOpened once for position
        // 1.
        gesture(350, 150, 300, 200, 100);
        assertEquals(-400f, front(1).getTranslationX(), 0.5f);
        assertEquals("[onOpened[1, false]]", calls.toString());

        // A tap at x=360 on the open row lands on the back view; the regex pulls the last
        // argument, the tapped view's id.
        gesture(360, 150);
        assertEquals(android.R.id.button1 + "", calls.get(1).replaceAll(".*, (-?\\d+)\\]$", "$1"));
        assertEquals("onClickBackView", calls.get(1).substring(0, 15));

        // a short drag falls back; a tap on a closed row is a front click
        gesture(350, 250, 320, 300);
        assertEquals(0f, front(2).getTranslationX(), 0.5f);
        // A tap at x=50 on a closed row hits the front view's title, which is 100 px wide at the
        // left.
        gesture(50, 250);
        assertEquals("onClickFrontView[2, " + android.R.id.title + "]", calls.get(2));
    }

    @Test
    public void stationaryRowsAndRightSwipesStayClosed() {
        // With these settings, left swipes on rows 0 and 2 and a right swipe on row 1 leave all
        // three rows closed and report nothing.
        list.setStationaryPosition(1);
        list.setPositionList(Arrays.asList(3));
        gesture(350, 50, 300, 200, 100);
        gesture(350, 250, 300, 200, 100);
        gesture(50, 150, 100, 200, 350);
        assertEquals(0f, front(0).getTranslationX(), 0.5f);
        assertEquals(0f, front(2).getTranslationX(), 0.5f);
        assertEquals(0f, front(1).getTranslationX(), 0.5f);
        assertEquals("[]", calls.toString());
    }
}
