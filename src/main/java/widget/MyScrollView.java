/*
 * A ScrollView with a top view above three paged content views, two MainListView and one
 * MyGridView, that decides on each intercept whether to scroll itself or leave the gesture to the
 * page chosen by position. onTouchEvent records the direction of the last vertical move and the
 * top view's lowest window y seen. onInterceptTouchEvent reads the top view's current y and hands
 * the event to that page's check. setTopView and the setter for the current page must be called
 * before touches arrive.
 */
package widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

import com.orange.garlalor.pullTorefresh.internal.MainListView;

public class MyScrollView extends ScrollView {
    private View topView;
    private MainListView firstListView, thirdListView;
    private MyGridView secondGridView;
    private int position;
    private float lastX = 0;
    private float lastY = 0;
    /**
     * This is the direction of this view's last vertical move; it is true when the finger moved
     * down.
     */
    private boolean top;
    private int[] locationScrollView = new int[2];
    private int[] lastLocationScrollView = new int[2];
    private int[] lastLocationListView = new int[2];
    private boolean scrollBottom = false;
    private boolean scrollX = false;
    private boolean scrollMove = true;
    private int lastScrollY = 0;
    private int topY = 0;
    private int bottomY = 10000;
    /**
     * These hold the largest and smallest window y of topView seen during vertical moves, and the
     * 10000 start lets the first reading become the minimum. The minimum, topViewBottomY, marks
     * the top view scrolled up as far as it has gone.
     */
    private int topViewTopY = 0;
    private int topViewBottomY = 10000;

    private boolean state=true;

    public MyScrollView(Context context) {
        super(context);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setTopView(View topView) {
        this.topView = topView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX() - lastX;
                float y = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                // Mostly horizontal moves, for example dx 12 and dy 5, return false without
                // reaching ScrollView, so they do not scroll it.
                if (Math.abs(x) > Math.abs(y)) {
                    return flag;
                } else {
                    // The minimum and maximum are only updated here, so until this view sees a
                    // vertical move, topViewBottomY stays 10000.
                    topView.getLocationInWindow(locationScrollView);
                    if (topViewTopY < locationScrollView[1]) {
                        topViewTopY = locationScrollView[1];
                    }
                    if (topViewBottomY > locationScrollView[1]) {
                        topViewBottomY = locationScrollView[1];
                    }
                    if (y > 0) {
                        top = true;
                    } else {
                        top = false;
                    }

                }
                break;
        }
        flag = super.onTouchEvent(event);
        return flag;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    /**
     * Position 1 selects the grid, 2 the third list, and any other value the first list. The
     * scrollTo keeps the vertical offset and sets x to 0.
     */
    public void setPosition(int position) {
        this.position = position;
        scrollTo(0, getScrollY());
    }

    public void setFirstListView(MainListView firstListView) {
        this.firstListView = firstListView;
    }

    public void setThirdListView(MainListView thirdListView) {
        this.thirdListView = thirdListView;
    }

    public void setSecondGridView(MyGridView secondGridView) {
        this.secondGridView = secondGridView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean flag = true;
        // The top view's y is refreshed on every intercept so the checks compare its current
        // position with the recorded minimum.
        topView.getLocationInWindow(locationScrollView);
        switch (position) {
            default:
                flag = getFirstTouch(ev);
                break;
            case 1:
                flag = getSecondTouch(ev);
                break;
            case 2:
                return getThirdTouch(ev);
        }
        return flag;
    }

    /**
     * With no adapter or an empty one, or with the top view away from its minimum y, ScrollView's
     * own rule decides. When the top view is at that minimum and the list shows its start,
     * ScrollView's rule is used only if firstListView.getScroll() or top is true. Otherwise this
     * returns false and the list keeps the events, so a downward drag at the list's start pulls
     * the top view back, while the list scrolls its own content.
     */
    private boolean getFirstTouch(MotionEvent ev) {
        boolean result = false;
        boolean firstShow = false;
        Adapter mAdapter = firstListView.getAdapter();
        if (mAdapter == null || mAdapter.isEmpty()) {
            result = super.onInterceptTouchEvent(ev);
        } else {

            if (firstListView.getFirstVisiblePosition() <= 1) {
                View firstVisibleChild = firstListView.getChildAt(0);
                if (firstVisibleChild != null) {
                    firstShow = firstVisibleChild.getTop() >= firstListView
                            .getPaddingTop() ? true : false;
                }
            }
            if (locationScrollView[1] == topViewBottomY && firstShow) {
                if (firstListView.getScroll() || top) {
                    result = super.onInterceptTouchEvent(ev);
                }
            } else if (locationScrollView[1] != topViewBottomY) {
                result = super.onInterceptTouchEvent(ev);
            }
        }

        return result;
    }

    /**
     * The grid follows the same rule, and its getScroll() is true after its last move went
     * downward.
     */
    private boolean getSecondTouch(MotionEvent ev) {
        boolean result = false;
        boolean firstShow = false;
        Adapter mAdapter = secondGridView.getAdapter();
        if (mAdapter == null || mAdapter.isEmpty()) {
            result = super.onInterceptTouchEvent(ev);
        } else {

            if (secondGridView.getFirstVisiblePosition() <= 1) {
                View firstVisibleChild = secondGridView.getChildAt(0);
                if (firstVisibleChild != null) {
                    firstShow = firstVisibleChild.getTop() >= secondGridView
                            .getPaddingTop() ? true : false;
                }
            }
            if (locationScrollView[1] == topViewBottomY && firstShow) {
                if (secondGridView.getScroll() || top) {
                    result = super.onInterceptTouchEvent(ev);
                }
            } else if (locationScrollView[1] != topViewBottomY) {
                result = super.onInterceptTouchEvent(ev);
            }
        }
        return result;
    }

    /**
     * The third list follows the same rule, and onInterceptTouchEvent returns this result
     * directly.
     */
    private boolean getThirdTouch(MotionEvent ev) {
        boolean result = false;
        Boolean firstShow = false;
        Adapter mAdapter = thirdListView.getAdapter();
        if (mAdapter == null || mAdapter.isEmpty()) {
            result = super.onInterceptTouchEvent(ev);
        } else {

            if (thirdListView.getFirstVisiblePosition() <= 1) {
                View firstVisibleChild = thirdListView.getChildAt(0);
                if (firstVisibleChild != null) {
                    firstShow = firstVisibleChild.getTop() >= thirdListView
                            .getPaddingTop();
                }
            }
            if (locationScrollView[1] == topViewBottomY && firstShow) {
                if (thirdListView.getScroll() || top) {
                    result = super.onInterceptTouchEvent(ev);
                }
            } else if (locationScrollView[1] != topViewBottomY) {
                result = super.onInterceptTouchEvent(ev);
            }
        }

        return result;
    }

}
