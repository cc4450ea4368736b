/*
 * Makes a FindScrollView pull-to-refreshable by reporting readiness at the top and at the bottom
 * of its content. On API 9 and up the scroll view also reports overscrolls to OverScrollHelper.
 * When inflation ends, views declared inside this layout are moved into the scroll view.
 */
package com.orange.maichong.widget.pullTorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.orange.maichong.widget.FindScrollView;
import com.orange.maichong.widget.pullTorefresh.internal.LoadingLayout;

/**
 * 一个封装了 {@link FindScrollView} 的 {@link PullToRefreshBase}
 */
public class PullToRefreshScrollView extends PullToRefreshBase<FindScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context ctx, Mode mode) {
        super(ctx, mode);
    }

    public PullToRefreshScrollView(Context ctx, Mode mode, AnimationStyle style) {
        super(ctx, mode, style);
    }

    @Override
    public final ScrollDirection getPullToRefreshScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    @Override
    protected FindScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return createScrollView(context, attrs);
    }

    /**
     * The content a layout writes inside this view goes into the scroll view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View wrapper = (View) refreshableView.getParent();
        // Walks backwards so removing a child does not shift the indices still to visit. The
        // scroll view's wrapper and any LoadingLayout stay in place.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != wrapper && !(child instanceof LoadingLayout)) {
                removeViewAt(i);
                refreshableView.addView(child);
            }
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return refreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View scrollViewChild = refreshableView.getChildAt(0);
        // The end is reached once scrolled as far as the first child's height less this view's
        // height: a 2000-pixel child in an 800-pixel view is ready from scrollY 1200. A scroll
        // view with no child is never ready.
        return scrollViewChild != null && refreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
    }

    protected FindScrollView createScrollView(Context context, AttributeSet attrs) {
        final FindScrollView scrollView;
        // GINGERBREAD and later get the subclass that forwards overscroll; older versions get a
        // plain FindScrollView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            scrollView = new InnerScrollView(context, attrs);
        } else {
            scrollView = new FindScrollView(context, attrs);
        }
        return scrollView;
    }

    @TargetApi(9)
    final class InnerScrollView extends FindScrollView {
        public InnerScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // The scroll view's own result is returned unchanged; OverScrollHelper gets the same
            // deltas plus the range from computeScrollRange.
            boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverScrollHelper.overScrollBy(PullToRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY, computeScrollRange(), isTouchEvent);
            return returnValue;
        }

        /**
         * How far the child can scroll: a 2000-pixel child, an 800-pixel height and 20 pixels of
         * top and bottom padding give 2000 - 760 = 1240. A child shorter than the space gives 0,
         * as does having no child.
         */
        private int computeScrollRange() {
            int scrollRange = 0;
            if (getChildCount() > 0) {
                int childSize = getChildAt(0).getHeight();
                int parentSpace = getHeight() - getPaddingBottom() - getPaddingTop();
                scrollRange = Math.max(0, childSize - parentSpace);
            }
            return scrollRange;
        }
    }
}
