/*
 * Wraps a RecyclerView in the pull-to-refresh base so that pulling from the start refreshes and
 * reaching the end of the list loads more. handleStyledAttributes builds two loading layouts in
 * containers, and setAdapter adds those containers to the list as its header and footer through a
 * HeaderAndFooterRecyclerViewAdapter. The mode field keeps the requested mode, but the base class
 * gets PULL_FROM_START for BOTH and DISABLED for PULL_FROM_END, so loading at the end runs through
 * endlessScrollListener's onLoadMore. onRefreshing and onReset swap between the base class's
 * loading layouts and the in-list ones. showFooterLoading and resetFooter set the footer from
 * outside.
 */
package com.orange.maichong.widget.pullTorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.orange.maichong.R;
import com.orange.maichong.widget.pullTorefresh.internal.LoadingLayout;
import com.orange.maichong.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.orange.maichong.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.orange.maichong.widget.recyclerview.RecyclerViewHelper;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {
    /**
     * Wrapper around the caller's adapter; while this is still null, setMode wraps any adapter set
     * directly on the RecyclerView.
     */
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter = null;

    private LoadingLayout headerLayout;

    private FrameLayout headerContainer;

    private LoadingLayout footerLayout;

    /**
     * When false, handleStyledAttributes builds no in-list loading layouts or endless listener,
     * and onRefreshing and onReset defer to the base class.
     */
    private boolean shouldShowLoadingView;

    private FrameLayout footerContainer;

    private EndlessRecyclerOnScrollListener endlessScrollListener;

    /**
     * The mode the caller asked for; onLoadMore, showFooterLoading and resetFooter test it, while
     * the base class gets a mapped mode.
     */
    private Mode mode;

    /**
     * Passed to endlessScrollListener when handleStyledAttributes builds it; setOnScrollListener
     * forwards later values to that listener directly.
     */
    RecyclerView.OnScrollListener scrollListener;

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context ctx, Mode mode) {
        super(ctx, mode);
    }

    public PullToRefreshRecyclerView(Context ctx, Mode mode, AnimationStyle style) {
        super(ctx, mode, style);
    }

    @Override
    public final ScrollDirection getPullToRefreshScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    /**
     * Uses super.setMode, skipping this class's override, which reads refreshableView and
     * footerLayout.
     */
    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        super.setMode(Mode.PULL_FROM_START);
        return new RecyclerView(context);
    }

    /**
     * An empty list counts as ready. Otherwise getChildAdapterPosition must give 0 for the first child, and that child's
     * top must equal the top padding. So a list scrolled by even one pixel is not ready.
     */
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
     * The container stored in footerContainer holds headerLayout and becomes the header view;
     * headerContainer holds footerLayout and becomes the footer view.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        refreshableView.setAdapter(headerFooterAdapter);
        RecyclerViewHelper.setHeaderView(refreshableView, footerContainer);
        RecyclerViewHelper.setFooterView(refreshableView, headerContainer);
    }

    /**
     * Ready only when getChildAdapterPosition for the last child reaches the adapter's last index and that child's
     * bottom does not pass the view's bottom.
     */
    @Override
    protected boolean isReadyForPullEnd() {
        View lastVisibleChild = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        if (refreshableView.getChildAdapterPosition(lastVisibleChild) >= refreshableView.getAdapter().getItemCount() - 1) {
            return refreshableView.getChildAt(refreshableView.getChildCount() - 1).getBottom() <= refreshableView.getBottom();
        }
        return false;
    }

    /**
     * Shows the loading layout inside the list. With no in-list layouts, loading views turned off
     * while refreshing, or an empty or missing adapter, the base class does the whole refresh with
     * the given doScroll. Otherwise the base is told not to scroll, because this method does its
     * own scrolling.
     */
    @Override
    protected void onRefreshing(final boolean doScroll) {
        final RecyclerView.Adapter adapter = refreshableView.getAdapter();
        if (!shouldShowLoadingView || !getShowViewWhileRefreshing() || adapter == null || adapter.getItemCount() == 0)
        {
            super.onRefreshing(doScroll);
            return;
        }

        super.onRefreshing(false);
        final LoadingLayout originalLoadingLayout, listViewLoadingLayout, oppositeListViewLoadingLayout;
        final int selection, scrollToY;
        // PULL_FROM_END and MANUAL_REFRESH_ONLY use the footer layouts and the last item; any
        // other mode uses the header layouts and item 0. scrollToY is the current offset less the
        // layout size: a getScrollY() of -150 with a header size of 100 gives -50, and 150 with a
        // footer size of 100 gives 50.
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
        // The header scroll jumps to scrollToY and the list to its edge item, then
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
     * Wraps an adapter set directly on the RecyclerView so the loading containers join the list,
     * then maps the mode. BOTH gives the base PULL_FROM_START, PULL_FROM_END gives DISABLED, and
     * any other mode passes through with footerLayout hidden.
     */
    @Override
    public void setMode(Mode mode) {
        if (headerFooterAdapter == null && refreshableView.getAdapter() != null)
            setAdapter(refreshableView.getAdapter());
        refreshLayouts();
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
     * Same mapping as setMode, but it neither wraps the adapter nor calls refreshLayouts.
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
     * Undoes onRefreshing when loading views are on. The in-list layout for the current mode is
     * hidden and the base layout's views are shown again before the base reset. headerLayout is
     * reset in every mode.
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
                selection = refreshableView.getLayoutManager().getItemCount() - 1;
                scrollToHeight = getFooterSize();
                // True when the last visible item is within one of selection: with 20 items,
                // selection is 19, so 18 gives true and 17 gives false. The cast relies on the
                // LinearLayoutManager that handleStyledAttributes installs when none is set.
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

        headerLayout.reset();
        if (listViewLoadingLayout.getVisibility() != View.VISIBLE) {
            super.onReset();
            return;
        }
        originalLoadingLayout.showInvisibleViews();
        listViewLoadingLayout.setVisibility(View.GONE);
        // Only near the edge and outside MANUAL_REFRESHING does the list jump to the edge item.
        // The header scroll then moves by the layout size: minus the header size, or plus the
        // footer size.
        if (scrollLvToEdge && getState() != State.MANUAL_REFRESHING) {
           refreshableView.scrollToPosition(selection);
            setHeaderScroll(scrollToHeight);
        }
        super.onReset();
    }

    /**
     * In a mode that cannot load more (DISABLED or PULL_FROM_START), the footer shows iv_end with
     * CircularProgressBar invisible. Otherwise it shows with iv_end invisible and the progress bar
     * untouched.
     */
    public void showFooterLoading() {
        if (mode == PullToRefreshBase.Mode.DISABLED || mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.findViewById(R.id.CircularProgressBar).setVisibility(View.INVISIBLE);
            footerLayout.findViewById(R.id.iv_end).setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.findViewById(R.id.iv_end).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the footer like showFooterLoading, but with the progress bar GONE and iv_end INVISIBLE.
     * It then hands endlessScrollListener a new scroll listener that hides the footer on every
     * scroll while mode cannot load more; the scrollListener field keeps its old value.
     */
    public void resetFooter() {
        if (mode == PullToRefreshBase.Mode.DISABLED || mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.findViewById(R.id.CircularProgressBar).setVisibility(View.GONE);
            footerLayout.findViewById(R.id.iv_end).setVisibility(View.INVISIBLE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.findViewById(R.id.iv_end).setVisibility(View.INVISIBLE);
        }
        if (endlessScrollListener != null) {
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
     * The attribute at index 12 defaults to true. When it is false this returns before the
     * layouts, containers and endless listener exist, so they stay null.
     */
    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);
        shouldShowLoadingView = a.getBoolean(12, true);
        if (!shouldShowLoadingView) return;
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        if (refreshableView.getLayoutManager() == null)
            refreshableView.setLayoutManager(new LinearLayoutManager(getContext()));

        footerContainer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_recycler_head, refreshableView, false);
        headerLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
        headerLayout.setVisibility(View.GONE);
        footerContainer.addView(headerLayout, lp);

        // EndLess 滚动
        endlessScrollListener = new EndlessRecyclerOnScrollListener(scrollListener) {
            @Override
            public void onLoadMore(View recyclerView) {
                // When getmOnRefreshListener2() returns a listener, no refresh is running and mode
                // is BOTH or PULL_FROM_END, it asks for more with a null argument and shows the
                // footer spinning. In other modes, with nothing refreshing, the footer is hidden
                // only while iv_end is invisible, so a footer showing iv_end stays.
                if (getmOnRefreshListener2() != null && !isRefreshing() && (mode == Mode.BOTH || mode == Mode.PULL_FROM_END)) {
                    getmOnRefreshListener2().onPullUpToRefresh(null);
                    footerLayout.setVisibility(View.VISIBLE);
                    footerLayout.findViewById(R.id.CircularProgressBar).setVisibility(View.VISIBLE);
                    footerLayout.findViewById(R.id.iv_end).setVisibility(View.INVISIBLE);
                    footerLayout.refreshing();
                } else if (mode != Mode.BOTH && mode != Mode.PULL_FROM_END && !isRefreshing() && footerLayout.findViewById(R.id.iv_end).getVisibility() == View.INVISIBLE) {
                    footerLayout.setVisibility(View.GONE);
                }
            }
        };
        refreshableView.addOnScrollListener(endlessScrollListener);
        headerContainer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_recycler_head, refreshableView, false);
        footerLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_END, a);
        // footerLayout starts INVISIBLE and keeps its space, while headerLayout starts GONE.
        footerLayout.setVisibility(View.INVISIBLE);
        //设置footer为透明
        headerContainer.addView(footerLayout, lp);

        if (!a.hasValue(11)) {
            setScrollingWhileRefreshingEnabled(true);
        }
    }

    /**
     * Stored for an endless listener built later and forwarded to one already built; resetFooter
     * may later hand that listener a different one.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        if (endlessScrollListener!=null){
            endlessScrollListener.setOnScrollListener(onScrollListener);
        }
        scrollListener = onScrollListener;
    }
}
