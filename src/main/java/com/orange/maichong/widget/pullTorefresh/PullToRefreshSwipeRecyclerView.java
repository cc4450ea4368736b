/*
 * Wraps a SwipeListView in the pull-to-refresh base: pulling from the start refreshes through the
 * base class, and reaching the end loads more through endlessScrollListener's onLoadMore.
 * handleStyledAttributes builds header and footer loading layouts in FrameLayouts, and setAdapter
 * puts them around the caller's adapter with a HeaderAndFooterRecyclerViewAdapter. onRefreshing
 * and onReset swap between these in-list layouts and the base class's own ones. The mode field
 * keeps the requested mode, while the base gets PULL_FROM_START for BOTH and DISABLED for
 * PULL_FROM_END.
 */
package com.orange.maichong.widget.pullTorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.orange.maichong.R;
import com.orange.maichong.widget.pullTorefresh.internal.LoadingLayout;
import com.orange.maichong.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.orange.maichong.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.orange.maichong.widget.recyclerview.RecyclerViewHelper;
import com.orange.maichong.widget.swipelistview.SwipeListView;

public class PullToRefreshSwipeRecyclerView extends PullToRefreshBase<SwipeListView> {
    FrameLayout headerContainer;
    EndlessRecyclerOnScrollListener  endlessScrollListener;
    /**
     * The caller's adapter before wrapping; while it is null, refreshLayouts and onRefreshing wrap
     * whatever adapter the list holds.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter = null;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private FrameLayout footerContainer;
    /**
     * The mode the caller asked for, tested by onLoadMore and resetFooter; the base class gets a
     * mapped mode.
     */
    private Mode mode;
    /**
     * When false, no loading layouts, containers or endless listener are built, and onRefreshing
     * and onReset defer to the base class.
     */
    private boolean shouldShowLoadingView;

    @Override
    protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
        return createSwipeListView(context, attrs);
    }

    public PullToRefreshSwipeRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshSwipeRecyclerView(Context ctx, Mode mode) {
        super(ctx, mode);
    }

    public PullToRefreshSwipeRecyclerView(Context ctx, Mode mode, AnimationStyle style) {
        super(ctx, mode, style);
    }

    @Override
    public final ScrollDirection getPullToRefreshScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    protected SwipeListView createSwipeListView(Context context, AttributeSet attrs) {
        SwipeListView swipeListView = new SwipeListView(context, attrs);
        swipeListView.setPull(true);
        return swipeListView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        boolean result = true;
        final View firstVisibleChild=refreshableView.getChildCount()>0?refreshableView.getChildAt(0):null;
        if (firstVisibleChild != null) {
            int firstVisiblePosition = refreshableView.getChildAdapterPosition(firstVisibleChild);
            if (firstVisiblePosition == 0) {
                result = firstVisibleChild.getTop() == refreshableView.getPaddingTop();
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * In a mode that cannot load more, the footer shows iv_end with CircularProgressBar GONE.
     * Otherwise only iv_end is hidden and the footer's visibility stays as it was. The test reads
     * getMode() from the base class, not the mode field.
     */
    public void showFooterLoading() {
        if (getMode() == PullToRefreshBase.Mode.DISABLED || getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.findViewById(R.id.CircularProgressBar).setVisibility(View.GONE);
            footerLayout.findViewById(R.id.iv_end).setVisibility(View.VISIBLE);
        } else {
            footerLayout.findViewById(R.id.iv_end).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Hides the progress bar and iv_end when mode cannot load more; otherwise it shows the footer
     * with iv_end hidden. It then hands endlessScrollListener a new scroll listener that hides the
     * footer on every scroll in such a mode.
     */
    public void resetFooter() {
        if (mode == PullToRefreshBase.Mode.DISABLED || mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            footerLayout.findViewById(R.id.CircularProgressBar).setVisibility(View.GONE);
            footerLayout.findViewById(R.id.iv_end).setVisibility(View.INVISIBLE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.findViewById(R.id.iv_end).setVisibility(View.INVISIBLE);
        }
        if (endlessScrollListener!=null){
            endlessScrollListener.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (mode == PullToRefreshBase.Mode.DISABLED || mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                        footerLayout.setVisibility(View.GONE);
                    }

                }
            });
        }


    }

    /**
     * headerContainer, holding headerLayout, becomes the header view and footerContainer the
     * footer view. Recording wrappedAdapter stops refreshLayouts and onRefreshing from wrapping
     * again.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.wrappedAdapter = adapter;
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        refreshableView.setAdapter(headerFooterAdapter);
        RecyclerViewHelper.setHeaderView(refreshableView, headerContainer);
        RecyclerViewHelper.setFooterView(refreshableView, footerContainer);
    }


    @Override
    protected boolean isReadyForPullEnd() {
        View lastVisibleChild = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        if (refreshableView.getChildAdapterPosition(lastVisibleChild) >= refreshableView.getAdapter().getItemCount() - 1) {
            return refreshableView.getChildAt(refreshableView.getChildCount() - 1).getBottom() <= refreshableView.getBottom();
        }
        return false;
    }

    /**
     * After the base refresh, wraps an adapter set directly on the list, then resets the list's
     * pull state and closes its opened items.
     */
    @Override
    public void refreshLayouts() {
        super.refreshLayouts();
        if (wrappedAdapter == null && refreshableView.getAdapter() != null)
            setAdapter(refreshableView.getAdapter());
        refreshableView.resetPullState();
        refreshableView.closeOpenedItems();
    }

    /**
     * Maps BOTH to the base PULL_FROM_START and PULL_FROM_END to DISABLED, leaving loading at the
     * end to onLoadMore. Unlike setMode2, it never reads footerLayout, so that layout need not
     * exist yet.
     */
    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.BOTH) {
            super.setMode(Mode.PULL_FROM_START);
        } else if (mode == Mode.PULL_FROM_END) {
            super.setMode(Mode.DISABLED);
        } else {
            super.setMode(mode);
        }
    }

    /**
     * Same mapping as setMode, but any mode other than BOTH or PULL_FROM_END also hides
     * footerLayout.
     */
    public void setMode2(Mode mode) {
        this.mode = mode;
        if (mode == Mode.BOTH) {
            super.setMode(Mode.PULL_FROM_START);
        } else if (mode == Mode.PULL_FROM_END) {
            super.setMode(Mode.DISABLED);
        } else {
            footerLayout.setVisibility(View.GONE);
            super.setMode(mode);
        }

    }

    /**
     * Shows the loading layout inside the list. With no in-list layouts, loading views turned off
     * while refreshing, or an empty or missing adapter, the base class does the whole refresh with
     * doScroll; otherwise the base is told not to scroll.
     */
    @Override
    protected void onRefreshing(final boolean doScroll) {
        // Wraps the list's adapter first if setAdapter was never called on this view.
        if (wrappedAdapter == null)
            setAdapter(refreshableView.getAdapter());
        final RecyclerView.Adapter adapter = refreshableView.getAdapter();
        if (!shouldShowLoadingView || !getShowViewWhileRefreshing() || adapter==null || adapter.getItemCount()==0)
        {
            super.onRefreshing(doScroll);
            return;
        }

        super.onRefreshing(false);
        final LoadingLayout originalLoadingLayout, listViewLoadingLayout, oppositeListViewLoadingLayout;
        final int selection, scrollToY;
        // PULL_FROM_END and MANUAL_REFRESH_ONLY use the footer layouts and the last position;
        // other modes use the header layouts and position 0. scrollToY is the offset less the
        // layout size: a getScrollY() of -120 with a header size of 80 gives -40.
        switch (getCurrentMode()) {
            case PULL_FROM_END:
            case MANUAL_REFRESH_ONLY:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = footerLayout;
                oppositeListViewLoadingLayout = headerLayout;
                selection = refreshableView.getLayoutManager().getItemCount() - 1;
                scrollToY = getScrollY() - getFooterSize();
                break;
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = headerLayout;
                oppositeListViewLoadingLayout = footerLayout;
                selection = 0;
                scrollToY = getScrollY() + getHeaderSize();
                break;
        }
        // Hide our original Loading View
        originalLoadingLayout.reset();
        originalLoadingLayout.hideAllViews();
        oppositeListViewLoadingLayout.setVisibility(View.GONE);
        // Show the ListView Loading View and call refresh
        listViewLoadingLayout.setVisibility(View.VISIBLE);
        listViewLoadingLayout.refreshing();
        // Jumps the header scroll to scrollToY and the list to its edge item, then
        // smoothScrollTo(0) animates the offset back to zero while the in-list layout shows.
        if (doScroll) {
            // We need to disable the automatic visibility changes for now
            disableLoadingLayoutVisibilityChanges();
            setHeaderScroll(scrollToY);
            oppositeListViewLoadingLayout.setVisibility(View.GONE);
            refreshableView.scrollToPosition(selection);
            // Make sure the ListView is scrolled to show the loading header
            smoothScrollTo(0);
        }
    }

    /**
     * Undoes onRefreshing. When the in-list layout for the current mode is visible, it is hidden
     * and the base layout's views are restored; otherwise only the base reset runs.
     */
    @Override
    protected void onReset() {
        if (!shouldShowLoadingView) {
            super.onReset();
            return;
        }
        final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
        final int scrollToHeight, selection;
        final boolean scrollLvToEdge;
        switch (getCurrentMode()) {
            case PULL_FROM_END:
            case MANUAL_REFRESH_ONLY:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = footerLayout;
                // Here the last position comes from the adapter's count, not the layout manager's.
                // scrollLvToEdge holds when the last visible item is within one of it: with 10
                // items, 8 gives true and 7 gives false.
                selection = refreshableView.getAdapter().getItemCount() - 1;
                scrollToHeight = getFooterSize();
                scrollLvToEdge = Math.abs(((LinearLayoutManager) refreshableView.getLayoutManager()).findLastVisibleItemPosition() - selection) <= 1;
                break;
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = headerLayout;
                scrollToHeight = -getHeaderSize();
                selection = 0;
                scrollLvToEdge = Math.abs(((LinearLayoutManager) refreshableView.getLayoutManager()).findFirstVisibleItemPosition() - selection) <= 1;
                break;
        }

        // headerLayout is reset in every mode, including when the footer was the layout showing.
        headerLayout.reset();
        if (listViewLoadingLayout.getVisibility() != View.VISIBLE) {
            super.onReset();
            return;
        }
        originalLoadingLayout.showInvisibleViews();
        listViewLoadingLayout.setVisibility(View.GONE);
        // Outside MANUAL_REFRESHING, and only near the edge, the list jumps to the edge item and
        // the header scroll moves by the layout size before the base reset.
        if (scrollLvToEdge && getState() != State.MANUAL_REFRESHING) {
            refreshableView.scrollToPosition(selection);
            setHeaderScroll(scrollToHeight);
        }
        super.onReset();
    }

    /**
     * The attribute at index 12 defaults to true; when it is false the method returns early and
     * the loading layouts stay null. A new LinearLayoutManager always replaces any earlier one,
     * which the casts in onReset rely on.
     */
    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);
        shouldShowLoadingView = a.getBoolean(12, true);
        if (!shouldShowLoadingView) return;
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        refreshableView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Plain FrameLayouts hold the loading layouts; setAdapter adds them to the list.
        headerContainer = new FrameLayout(getContext());
        headerLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
        headerLayout.setVisibility(View.GONE);
        headerContainer.addView(headerLayout, lp);
        //加footer
        footerContainer = new FrameLayout(getContext());
        footerLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_END, a);
        // Both in-list layouts start GONE, so they take no space until shown.
        footerLayout.setVisibility(View.GONE);
        footerContainer.addView(footerLayout, lp);
        endlessScrollListener=new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(View recyclerView) {
                if (getmOnRefreshListener2() != null && !isRefreshing() && (mode == PullToRefreshBase.Mode.BOTH || mode == PullToRefreshBase.Mode.PULL_FROM_END)) {
                    getmOnRefreshListener2().onPullUpToRefresh(null);
                    footerLayout.setVisibility(View.VISIBLE);
                    footerLayout.findViewById(R.id.CircularProgressBar).setVisibility(View.VISIBLE);
                    footerLayout.findViewById(R.id.iv_end).setVisibility(View.INVISIBLE);
                    footerLayout.refreshing();
                } else if (mode != PullToRefreshBase.Mode.BOTH && mode != PullToRefreshBase.Mode.PULL_FROM_END && !isRefreshing() && footerLayout.findViewById(R.id.iv_end).getVisibility() == View.INVISIBLE) {
                    footerLayout.setVisibility(View.GONE);
                }
            }
        };
        refreshableView.addOnScrollListener(endlessScrollListener);
        if (!a.hasValue(11)) {
            setScrollingWhileRefreshingEnabled(true);
        }
    }
}
