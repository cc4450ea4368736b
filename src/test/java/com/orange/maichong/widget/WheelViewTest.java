/*
 * Checks how WheelView settles after a drag and how it bounds setCurrentItem. A slow drag of 2.4
 * item heights ends on item 2 and reports exactly one start and one finish, and an index past the
 * end is clamped to the last item.
 */
package com.orange.maichong.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.orange.garlalor.wheel.OnWheelScrollListener;
import com.orange.garlalor.wheel.WheelView;
import com.orange.garlalor.wheel.adapters.ArrayWheelAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void dragSettlesOnTheNearestItemAndReportsStartAndEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")));
        final List<String> events = new ArrayList<>();
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                events.add("start");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                events.add("end " + w.getCurrentItem());
            }
        });
        // The height is left to wrap content, and the measured height divided by five is taken as
        // one item's height.
        activity.setContentView(wheel, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        int itemHeight = wheel.getHeight() / 5;

        // up by 2.4 items, slowly so it is no fling
        long t = SystemClock.uptimeMillis();
        float y = 400;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // 24 moves of a tenth of an item each make 2.4 items, spaced 100 ms apart so the speed
        // stays too low for a fling; a further 300 ms pause comes before the up event.
        for (int i = 0; i < 24; i++) {
            t += 100;
            y -= itemHeight / 10f;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        t += 300;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
        // Two seconds of clock let the settle animation finish, and 2.4 settles to the nearest
        // item, 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("[start, end 2]", events.toString());

        // no further than the last item
        wheel.setCurrentItem(42);
        assertEquals(9, wheel.getCurrentItem());
    }
}
