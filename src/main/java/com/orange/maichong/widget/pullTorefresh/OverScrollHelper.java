package com.orange.maichong.widget.pullTorefresh;

/**
 * Lets a fling that runs past an edge of the refreshable view show the loading layout of that
 * edge (state OVERSCROLLING) and scroll back once the content is within its range again.
 */
public final class OverScrollHelper {

    private OverScrollHelper() {
    }

    /**
     * To be called from the refreshable view's overScrollBy with its arguments and its scroll
     * range (content size less the visible size, never below 0).
     */
    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                             int scrollRange, boolean isTouchEvent) {
        final int deltaValue, currentScrollValue, scrollValue;
        if (view.getPullToRefreshScrollDirection() == PullToRefreshBase.ScrollDirection.HORIZONTAL) {
            deltaValue = deltaX;
            scrollValue = scrollX;
            currentScrollValue = view.getScrollX();
        } else {
            deltaValue = deltaY;
            scrollValue = scrollY;
            currentScrollValue = view.getScrollY();
        }
        if (!view.isPullToRefreshOverScrollEnabled() || view.isRefreshing()) {
            return;
        }
        final PullToRefreshBase.Mode mode = view.getMode();
        if (!isTouchEvent && deltaValue != 0) {
            final int newScrollValue = deltaValue + scrollValue;
            if (newScrollValue < 0) {
                if (mode.showHeaderLoadingLayout()) {
                    if (currentScrollValue == 0) {
                        view.setState(PullToRefreshBase.State.OVERSCROLLING);
                    }
                    view.setHeaderScroll(currentScrollValue + newScrollValue);
                }
            } else if (newScrollValue > scrollRange) {
                if (mode.showFooterLoadingLayout()) {
                    if (currentScrollValue == 0) {
                        view.setState(PullToRefreshBase.State.OVERSCROLLING);
                    }
                    view.setHeaderScroll(currentScrollValue + newScrollValue - scrollRange);
                }
            } else if (newScrollValue == 0 || newScrollValue == scrollRange) {
                // The fling has come back to an edge: scroll the container back to rest
                view.setState(PullToRefreshBase.State.RESET);
            }
        } else if (isTouchEvent && view.getState() == PullToRefreshBase.State.OVERSCROLLING) {
            // A touch took over from the fling
            view.setState(PullToRefreshBase.State.RESET);
        }
    }
}
