/*
 * Touches go to a GestureDetector: a drag feeds its distance straight into doScroll, while a fling
 * starts the Scroller, and scrollRunnable polls it on each animation frame, turning its positions
 * into deltas for doScroll. doScroll moves scrollingOffset and, each time a whole item height is
 * passed, changes currentItem and rebuilds itemsLayout around it. When the motion ends, justify
 * animates the leftover offset to zero through the same runnable, and finishScrolling tells the
 * listeners. itemsLayout is not a child view, so onMeasure builds and measures it and onLayout
 * places it before onDraw paints it shifted. Adapter changes reset everything through
 * invalidateWheel.
 */
package com.orange.garlalor.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.orange.garlalor.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker (android-wheel style): a few items are visible, the middle one is the current
 * item. Dragging or flinging scrolls the items; when the motion stops the nearest item snaps to
 * the middle and becomes current. Scroll listeners hear when scrolling starts and when it has
 * settled.
 */
public class WheelView extends View {

    /**
     * Five visible items give buildItems a half of 5 / 2 + 1 = 3, so seven rows are built: three
     * above the current item and three below.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Length in milliseconds of the snap animation that justify starts.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * Leftover offsets of at most this many pixels are settled at once instead of animated.
     */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    private static final int LINE_COLOR = 0xFFCCCCCC;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private final int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Height of one row, taken from the first built row; while it is 0, doScroll and onDraw do
     * nothing.
     */
    private int itemHeight = 0;

    /** items from firstItem, drawn shifted so that currentItem is in the middle */
    private LinearLayout itemsLayout;
    /**
     * Adapter index of itemsLayout's first row; it is currentItem - 3 and may be negative near the
     * top, where empty rows stand in.
     */
    private int firstItem;

    /** how far the items are moved from rest, in pixels (down is positive) */
    private int scrollingOffset;
    /**
     * Set by startScrolling and cleared by finishScrolling, so listeners hear one start and one
     * finish per scroll however many deltas arrive.
     */
    private boolean isScrollingPerformed;

    private final Scroller scroller;
    /**
     * Previous scroller y; the runnable subtracts it to get a per-frame delta, and it is reset to
     * 0 before each fling or snap because both start the scroller at y 0.
     */
    private int lastScrollY;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();

    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any change in the adapter's data resets the offset and rebuilds the rows.
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // GestureDetector gives the previous position minus the current one, so the sign
                // is flipped: dragging down makes a positive delta, which moves the items down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The fling starts at y 0 with the finger's velocity and nearly unbounded limits;
                // stopping at the first and last item is left to doScroll.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                postOnAnimation(scrollRunnable);
                return true;
            }
        });
        linePaint.setColor(LINE_COLOR);
        // Divider lines are one density-independent pixel thick.
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The old adapter's observer is removed so its later changes no longer reset this wheel; a
        // null adapter means zero items.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        // Duplicates are not checked, so a listener added twice is told twice.
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index (kept within the items) current at once.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // Changes the item with no animation and no listener calls; an out-of-range index is
        // pulled in, so with 10 items 15 becomes 9 and -2 becomes 0.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            currentItem = index;
            scrollingOffset = 0;
            invalidateWheel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rows are rebuilt and measured on every measure pass, so itemHeight is known before the
        // height is chosen.
        buildItems();
        measureItems(width);
        // Unconstrained, the wheel is five rows high, so 40-pixel rows give 200 pixels; an exact
        // spec replaces this value and an at-most spec caps it.
        int height = itemHeight * visibleItems;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // itemsLayout is not attached as a child, so it is laid out here by hand at full width and
        // its own measured height; this relies on onMeasure having rebuilt it after
        // invalidateWheel set it to null.
        itemsLayout.layout(0, 0, right - left, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsLayout == null || itemHeight == 0) {
            return;
        }
        canvas.save();
        // The current item's top goes to the middle band, moved by the scroll offset
        int currentTop = (currentItem - firstItem) * itemHeight;
        int middleTop = (getHeight() - itemHeight) / 2;
        canvas.translate(0, middleTop - currentTop + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        // The two lines are drawn after restore, so they stay fixed around the middle band while
        // the rows move.
        canvas.drawLine(0, middleTop, getWidth(), middleTop, linePaint);
        canvas.drawLine(0, middleTop + itemHeight, getWidth(), middleTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            // Touches are consumed even when the wheel is disabled or empty, so they don't reach
            // views below.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Keeps a scrolling parent from taking over the gesture once the finger moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any fling or snap in progress, so the finger takes over from the
            // current offset.
            scroller.forceFinished(true);
            removeCallbacks(scrollRunnable);
        }
        // The detector returns true on release only when it reports a fling, whose runnable snaps
        // later; any other release snaps here at once.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /**
     * Moves the items by delta pixels; each whole item height passed changes the current item,
     * and at the first and last item the wheel stops.
     */
    private void doScroll(int delta) {
        if (itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division counts the whole rows passed, toward zero in both directions: with
        // 40-pixel rows, currentItem 5 and offset 0, a delta of +90 gives count 2 and pos 3,
        // leaving offset 10, while -90 gives count -2 and pos 7.
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemsCount = itemsCount();
        if (pos < 0) {
            // Past the top, the move is cut so it reaches item 0: from currentItem 1, +100 gives
            // pos -1, so count becomes 1 and the offset 60, which the clamp below turns into 20.
            count = currentItem;
            pos = 0;
        } else if (pos >= itemsCount) {
            // Past the bottom it works the same way: with 10 items and currentItem 8, -100 gives
            // pos 10, so count becomes -1, pos 9 and the offset -60, clamped to -20.
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            currentItem = pos;
            // The rows are rebuilt and laid out around the new current item, so firstItem and the
            // drawn rows match it.
            buildItems();
            measureItems(getWidth());
            itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
        }
        scrollingOffset = offset - count * itemHeight;
        // No room past the ends: only half an item of give
        if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == itemsCount - 1 && scrollingOffset < 0)) {
            scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
        }
        invalidate();
    }

    /**
     * Animates the offset back to 0 (towards the nearer item), then reports the end of scrolling.
     */
    private void justify() {
        lastScrollY = 0;
        int offset = scrollingOffset;
        // More than half a row off, the snap goes on to the next row instead: with 40-pixel rows,
        // an offset of 30 becomes -10, and scrolling 10 further reaches 40, which doScroll turns
        // into the previous item with offset 0; an offset of 15 is simply scrolled back by 15.
        if (Math.abs(offset) > itemHeight / 2) {
            offset += offset < 0 ? itemHeight : -itemHeight;
        }
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            scroller.startScroll(0, 0, 0, -offset, SCROLL_DURATION);
            // Marks this scroller run as a snap, so at its end the runnable finishes scrolling
            // rather than calling justify as it does after a fling.
            justifying = true;
            postOnAnimation(scrollRunnable);
        } else {
            if (offset != 0) {
                // A one-pixel leftover is applied directly; then the offset is zeroed and
                // listeners are told scrolling has ended.
                doScroll(-offset);
            }
            scrollingOffset = 0;
            finishScrolling();
        }
    }

    private boolean justifying;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset advances the scroller to the current time, and the runnable
            // reposts itself each frame until the scroller is done.
            boolean running = scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                startScrolling();
                doScroll(delta);
            }
            if (running && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (justifying) {
                justifying = false;
                // A snap that ends still off by more than one pixel starts another snap.
                scrollingOffset = Math.abs(scrollingOffset) <= MIN_DELTA_FOR_SCROLLING ? 0 : scrollingOffset;
                if (scrollingOffset == 0) {
                    finishScrolling();
                } else {
                    justify();
                }
            } else {
                // A finished fling always ends with a snap to the nearest row.
                justify();
            }
        }
    };

    private void invalidateWheel() {
        // Any reset drops the offset and pulls currentItem into the new item count, or 0 when
        // empty; clearing itemsLayout makes the next measure pass rebuild it from the adapter.
        scrollingOffset = 0;
        if (currentItem >= itemsCount()) {
            currentItem = Math.max(0, itemsCount() - 1);
        }
        itemsLayout = null;
        requestLayout();
        invalidate();
    }

    /**
     * Fills itemsLayout with the items around the current one (empty items past the ends), one
     * more on each side than fit, for the scroll in between.
     */
    private void buildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        itemsLayout.removeAllViews();
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        if (viewAdapter == null) {
            return;
        }
        for (int i = firstItem; i <= currentItem + half; i++) {
            // Indices outside the adapter get the adapter's empty item, so the first and last
            // items can still sit in the middle; null is passed as the reused view, so every
            // rebuild asks the adapter for new views.
            View view = (i >= 0 && i < itemsCount()) ? viewAdapter.getItem(i, null, itemsLayout) : viewAdapter.getEmptyItem(null, itemsLayout);
            if (view != null) {
                itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private void measureItems(int width) {
        // Width is forced to the wheel's width and height is left unspecified, so each row takes
        // its natural height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (itemsLayout.getChildCount() > 0) {
            // Every row is treated as having the first row's height, so items are expected to
            // share one height; with no rows, the previous height is kept.
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }
}
