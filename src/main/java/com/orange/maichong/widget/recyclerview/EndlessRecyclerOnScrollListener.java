/*
 * Stores the last visible adapter position on each scroll and, when scrolling settles with that
 * position at or past the final item, calls onLoadMore. The stored position is the only state the
 * two callbacks share. onScrollStateChanged therefore sees the position from the latest
 * onScrolled. Before any scroll the position is 0, so a one-item list counts as being at its end.
 */
package com.orange.maichong.widget.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Calls onLoadMore when scrolling stops with the last row in view. Scroll events are also passed
 * on to the listener given to it.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * Left unchanged for layout managers other than the linear and staggered ones.
     */
    private int lastVisibleItemPosition;

    public EndlessRecyclerOnScrollListener() {
    }

    public EndlessRecyclerOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager too
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null makes the manager allocate an array with one entry per span.
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = lastPositions[0];
            for (int value : lastPositions) {
                // The largest value across spans is kept: spans ending at 17 and 19 give 19.
                max = Math.max(max, value);
            }
            lastVisibleItemPosition = max;
        }
        if (onScrollListener != null) {
            onScrollListener.onScrolled(recyclerView, dx, dy);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Example: with 20 items, the check passes once the last visible position is 19. The child
        // count check keeps an empty list from triggering it. Nothing here stops a second call
        // each time scrolling settles at the end again.
        if (layoutManager != null && newState == RecyclerView.SCROLL_STATE_IDLE
                && layoutManager.getChildCount() > 0
                && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
            onLoadMore(recyclerView);
        }
        // The wrapped listener gets the event after the load check.
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    public abstract void onLoadMore(View recyclerView);
}
