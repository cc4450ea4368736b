/*
 * A WebView meant to sit with a RecyclerView and share vertical gestures with its parent. On each
 * move, onTouchEvent lets the parent intercept once the list's last visible item is past index 1,
 * or when the page is at its bottom and the finger moves up. A fling that overscrolls past the
 * bottom is passed on to the RecyclerView, which must be set with setRecyclerView. Scroll changes
 * are forwarded to an optional listener. evaluateScript runs JavaScript with evaluateJavascript on
 * KitKat and later, or as a javascript: URL on older versions.
 */
package com.orange.maichong.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ArticleWebView extends WebView {

    public OnScrollChangedListener scrollListener;
    private float downY;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private int firstVisiblePosition;
    private boolean touching = false;
    private boolean canOverScroll = true;

    public ArticleWebView(Context context) {
        super(context);
    }

    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLinearLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @SuppressLint("NewApi")
    public void evaluateScript(String js) {
        if (!TextUtils.isEmpty(js)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                evaluateJavascript(js, null);
            } else {
                loadUrl("javascript:" + js);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            // Listener exceptions are only printed.
            super.onScrollChanged(l, t, oldl, oldt);
            if (scrollListener != null) {
                scrollListener.onScroll(l, t, oldl, oldt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setOnCustomScroolChangeListener(OnScrollChangedListener l) {
        this.scrollListener = l;
    }

    // 根据滑动方向和位置决定是否允许父布局拦截触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Claims the gesture on down, so the parent cannot intercept until a move decides
                // otherwise.
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                final float moveY = event.getY();
                // A negative dy means the finger has moved up since the down event.
                final float dy = moveY - downY;
                boolean canScroll = isAtBottom();
                firstVisiblePosition = 0;
                if (layoutManager != null) {
                    firstVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
                // A last visible item past index 1 hands interception back to the parent whatever
                // the direction. Without a layout manager only the bottom check applies.
                if (layoutManager != null && firstVisiblePosition > 1) {
                    requestDisallowInterceptTouchEvent(false);
                } else if (canScroll && dy < 0) {
                    requestDisallowInterceptTouchEvent(false);
                } else if (canScroll && dy > 0) {
                    requestDisallowInterceptTouchEvent(true);
                } else if (!canScroll) {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                requestDisallowInterceptTouchEvent(true);
                break;
        }

        return super.onTouchEvent(event);

    }

    public boolean isTouching() {
        return touching;
    }

    public void setTouch(boolean touching) {
        this.touching = touching;
    }

    private boolean isAtBottom() {
        // Content height is scaled to pixels and compared with a 10 px tolerance. Example: content
        // 1000 at scale 2 is 2000; height 800 with scrollY 1195 sums to 1995, which is at least
        // 1990, so this counts as the bottom.
        float contentHeight = (float) Math.floor(getContentHeight() * getScale());
        float sum = getScrollY() + getHeight();
        if (sum >= contentHeight - 10) {
            return true;
        } else {
            return false;
        }
    }

    public void setCanOverScroll(boolean canOverScroll) {
        this.canOverScroll = canOverScroll;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Records whether the latest overscroll came from touch; isTouching reports it.
        this.touching = isTouchEvent;
        // Only a non-touch overscroll going further down at the bottom reaches the list, scaled
        // and tripled. Example: deltaY 20 at scale 2 scrolls the RecyclerView by 120 px.
        if (canOverScroll && scrollY == scrollRangeY && recyclerView != null && deltaY > 0 && !isTouchEvent) {
            //向下已经滑动到底,继续下拉
            recyclerView.smoothScrollBy(0, (int) (getScale() * deltaY) * 3);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public interface OnScrollChangedListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

}
