/*
 * Outer ScrollView that shares vertical drags with one of three inner scrollers, picked by
 * setPosition: 1 is the MyGridView, 2 the third MainListView, and any other value the first.
 * onTouchEvent records the smallest window y that topView has had and whether the last vertical
 * move went down. onInterceptTouchEvent combines these with whether the chosen inner scroller is
 * at its top, then either lets ScrollView decide or leaves the drag to the child. setTopView and
 * the setter for the active inner view must be called before touches arrive, because both handlers
 * call them directly.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

import com.orange.garlalor.pullTorefresh.internal.MainListView;

public class MyScrollView extends ScrollView {
    private float lastX = 0f, lastY = 0f;

    private int[] topLocation = new int[2], listLocation = new int[2], gridLocation = new int[2];

    private View topView;

    private int position;
    private MainListView firstListView, thirdListView;
    private MyGridView secondGridView;
    private boolean interceptFirst = false, interceptSecond = false, interceptEnabled = true;

    public MyScrollView(Context context) {
        super(context);
        this.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
    }

    public void setTopView(View view) {
        topView = view;
    }

    private int scrollOffset = 0, scrollBase = 0, scrollLimit = 10000;

    private boolean movingDown;
    /**
     * minTop starts at 10000 and only drops as vertical moves are recorded. So before this view
     * has seen a vertical move, topView's y equals it only if that y is exactly 10000.
     */
    private int maxTop = 0, minTop = 10000;

    private boolean canScroll = true;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // 获取按下时的y坐标
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();

                break;
            // 获取滑动时的y坐标，并计算与按下时的y的差值
            case MotionEvent.ACTION_MOVE:
                //处理滑动事件
                float newX = ev.getX();
                float newY = ev.getY();

                // delX is the X change and delY the Y change since the previous event. Gestures
                // that move more horizontally than vertically return false without reaching
                // ScrollView.
                float delX = newX - lastX;
                float delY = newY - lastY;

                lastX = ev.getX();
                lastY = ev.getY();

                if (!(Math.abs(delX) > Math.abs(delY)))//如果y移动的范围大于x移动的范围则这个滑动事件是竖直方向 需要处理 反之则为水平方向的滑动 这里不处理
                {
                    // Only vertical moves update the tracking. topView's current window y lowers
                    // minTop when it is smaller, and delY > 0 marks the drag as moving down.
                    topView.getLocationInWindow(topLocation);

                    if (maxTop < topLocation[1]) {
                        maxTop = topLocation[1];
                    }

                    if (minTop > topLocation[1]) {
                        minTop = topLocation[1];
                    }

                    if (delY > 0) {
                        movingDown = true;
                    } else {
                        movingDown = false;
                    }
                } else {
                    return false;
                }

                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Returning 0 stops ScrollView from scrolling on its own to bring a focused or
     * rectangle-requesting child into view, so focus changes inside the inner views leave the
     * outer offset unchanged.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    /**
     * Switches which inner scroller the intercept checks use. Re-applying the current scrollY lets
     * ScrollView's scrollTo clamp it to the present content range.
     */
    public void setPosition(int val) {
        position = val;

        scrollTo(0, getScrollY());
    }

    public void setFirstListView(MainListView list) {
        firstListView = list;
    }

    public void setThirdListView(MainListView list) {
        thirdListView = list;
    }

    public void setSecondGridView(MyGridView grid) {
        secondGridView = grid;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = false;

        // Refreshed on every intercept, so the comparisons with minTop use topView's current
        // window position.
        topView.getLocationInWindow(topLocation);

        switch (position) {
            case 1:
                flag = interceptSecondGrid(ev);
                break;
            case 2:
                flag = interceptThirdList(ev);
                break;
            default:
                flag = interceptFirstList(ev);
                break;
        }

        return flag;
    }

    /**
     * An empty or missing adapter leaves the decision to ScrollView. Otherwise the list counts as
     * at its top when its first visible position is 0 or 1 and its first child's top is at or
     * below its top padding. If topView is not at minTop, ScrollView decides. If it is at minTop
     * and the list is not at its top, this returns false and the list keeps the drag; for example,
     * a list showing item 5 scrolls by itself. If both hold, ScrollView decides only when the
     * list's getScroll is true or the last move went down.
     */
    private boolean interceptFirstList(MotionEvent ev)
    {
        boolean flag = false;
        Adapter adapter = firstListView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return (super.onInterceptTouchEvent(ev));
        } else {
            boolean scrollTop = false;

            int pos = firstListView.getFirstVisiblePosition();

            if (pos <= 1) {
                View view = firstListView.getChildAt(0);
                if (view != null) {
                    if (view.getTop() >= firstListView.getPaddingTop()) {
                        scrollTop = true;
                    }
                }
            }

            if (topLocation[1] != minTop || scrollTop) {
                if (topLocation[1] == minTop && scrollTop && firstListView.getScroll()) {
                    flag = super.onInterceptTouchEvent(ev);
                } else if (topLocation[1] != minTop || !scrollTop || movingDown) {
                    flag = super.onInterceptTouchEvent(ev);
                }
            }
        }

        return flag;
    }

    /**
     * Same rule as interceptFirstList, applied to the grid, whose getScroll is true when its last
     * move went down.
     */
    private boolean interceptSecondGrid(MotionEvent ev)
    {
        boolean flag = false;
        Adapter adapter = secondGridView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return (super.onInterceptTouchEvent(ev));
        } else {
            boolean scrollTop = false;

            int pos = secondGridView.getFirstVisiblePosition();

            if (pos <= 1) {
                View view = secondGridView.getChildAt(0);
                if (view != null) {
                    if (view.getTop() >= secondGridView.getPaddingTop()) {
                        scrollTop = true;
                    }
                }
            }

            if (topLocation[1] != minTop || scrollTop) {
                if (topLocation[1] == minTop && scrollTop && secondGridView.getScroll()) {
                    flag = super.onInterceptTouchEvent(ev);
                } else if (topLocation[1] != minTop || !scrollTop || movingDown) {
                    flag = super.onInterceptTouchEvent(ev);
                }
            }
        }

        return flag;
    }

    /**
     * Same rule as interceptFirstList, applied to the third list.
     */
    private boolean interceptThirdList(MotionEvent ev) {
        boolean flag = false;
        Adapter adapter = thirdListView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return (super.onInterceptTouchEvent(ev));
        } else {
            boolean scrollTop = false;

            int pos = thirdListView.getFirstVisiblePosition();

            if (pos <= 1) {
                View view = thirdListView.getChildAt(0);
                if (view != null) {
                    if (view.getTop() >= thirdListView.getPaddingTop()) {
                        scrollTop = true;
                    }
                }
            }

            if (topLocation[1] != minTop || scrollTop) {
                if (topLocation[1] == minTop && scrollTop && thirdListView.getScroll()) {
                    flag = super.onInterceptTouchEvent(ev);
                } else if (topLocation[1] != minTop || !scrollTop || movingDown) {
                    flag = super.onInterceptTouchEvent(ev);
                }
            }
        }

        return flag;
    }


}
