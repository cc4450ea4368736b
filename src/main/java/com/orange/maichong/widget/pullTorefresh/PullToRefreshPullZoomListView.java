/*
 * Puts a pull-to-refresh frame around an ImgListView and, when zoom is on, moves the refresh
 * indicators into the list itself. handleStyledAttributes builds a header and a footer loading
 * layout inside FrameLayouts. setAdapter wraps the caller's adapter so those containers sit in the
 * list as its header and footer. During a refresh, onRefreshing hides the base's own indicator and
 * shows the in-list one, and onReset reverses that and corrects the scroll offset. Pull-down goes
 * through the base, while pull-up is remapped by setMode and served by an endless scroll listener
 * that asks the second refresh listener for more items.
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
import com.orange.maichong.widget.ImgListView;
import com.orange.maichong.widget.pullTorefresh.internal.LoadingLayout;
import com.orange.maichong.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.orange.maichong.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.orange.maichong.widget.recyclerview.RecyclerViewHelper;

public class PullToRefreshPullZoomListView extends PullToRefreshBase<ImgListView>{

    /**
     * Holds the in-list header loading layout. It is created only in handleStyledAttributes when
     * zoom is on, so otherwise it stays null and setAdapter passes null to the helper.
     */
    FrameLayout headerContainer;
    private FrameLayout footerContainer;
    /**
     * The caller's unwrapped adapter. It is null until setAdapter runs, and onRefreshComplete
     * tests it to find an adapter that was set directly on the list.
     */
    private RecyclerView.Adapter adapter;
    private HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = null;
    /**
     * In-list indicators, separate from the base's getHeaderLayout and getFooterLayout. They start
     * GONE and are made visible by onRefreshing, load-more and showFooterLoading.
     */
    private LoadingLayout headerLoadingLayout, footerLoadingLayout;
    private EndlessRecyclerOnScrollListener endlessScrollListener;
    /**
     * The mode as the caller asked for it, before setMode maps it for the base. The load-more
     * listener reads it to decide whether pulling up is allowed.
     */
    private Mode mode;
    private boolean zoomEnabled;
    /**
     * Outer scroll listener handed to the endless listener's constructor; setOnScrollListener also
     * forwards later changes.
     */
    private RecyclerView.OnScrollListener onScrollListener;
    public PullToRefreshPullZoomListView(Context context) {
        super(context);
    }

    public PullToRefreshPullZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshPullZoomListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshPullZoomListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final ScrollDirection getPullToRefreshScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    @Override
    protected ImgListView createRefreshableView(Context context, AttributeSet attrs) {
        // Delegates to createListView so a subclass can supply its own ImgListView.
        return createListView(context, attrs);
    }

    protected ImgListView createListView(Context context, AttributeSet attrs) {
        ImgListView recyclerView = new ImgListView(context, attrs);

        // Pull handling is switched on for the list before the base takes it as its refreshable
        // view.
        recyclerView.setPull(true);
        return recyclerView;
    }

    /**
     * An empty list is always ready. Otherwise the first child must give 0 from getChildAdapterPosition and sit flush
     * with the top padding, so a partly scrolled first row cannot start a pull.
     */
    @Override
    protected boolean isReadyForPullStart() {
        if (refreshableView.getChildCount() > 0) {
            if (refreshableView.getChildAdapterPosition(refreshableView.getChildAt(0)) == 0) {
                return refreshableView.getChildAt(0).getTop() == refreshableView.getPaddingTop();
            }
        } else {
            return true;
        }
        // Reached when the first attached child has a later adapter position, meaning the list is
        // scrolled past its top.
        return false;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // Each call builds a fresh wrapper and installs it, so the header and footer containers
        // are attached again on the next two lines.
        headerAndFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        refreshableView.setAdapter(headerAndFooterAdapter);
        RecyclerViewHelper.setHeaderView(refreshableView, headerContainer);
        RecyclerViewHelper.setFooterView(refreshableView, footerContainer);
    }

    /**
     * Ready only when getChildAdapterPosition of the last child is at least itemCount - 1 and that child's bottom does
     * not pass the view's bottom.
     */
    @Override
    protected boolean isReadyForPullEnd() {
        int childCount = refreshableView.getChildCount();
        View lastChildView = refreshableView.getChildAt(childCount - 1);
        // For example, with 30 items in the view's adapter, the last attached child must report
        // position 29 or more.
        if (refreshableView.getChildAdapterPosition(lastChildView) >= refreshableView.getAdapter().getItemCount() - 1) {
            return refreshableView.getChildAt(childCount - 1).getBottom() <= refreshableView
                    .getBottom();
        }
        return false;
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        // Wraps an adapter that was set straight on the list rather than through setAdapter.
        // Afterwards the field is set, so later completions skip this step unless setAdapter was
        // given null.
        if (adapter == null && refreshableView.getAdapter() != null) {
            setAdapter(refreshableView.getAdapter());
        }
        // The list is told the refresh finished and its pull state is cleared, after the base has
        // completed its own part.
        refreshableView.notifyRefreshComplete();
       refreshableView.resetPullState();
    }

    public void showFooterLoading() {
        // Only modes other than DISABLED and PULL_FROM_START take the first branch, which just
        // hides the end image. The other branch shows the footer with its progress bar GONE and
        // the end image visible.
        if (getMode() != Mode.DISABLED && getMode() != Mode.PULL_FROM_START) {
            footerLoadingLayout.findViewById(R.id.iv_end).setVisibility(View.INVISIBLE);
        } else {
            footerLoadingLayout.setVisibility(View.VISIBLE);
            footerLoadingLayout.findViewById(R.id.CircularProgressBar).setVisibility(View.GONE);
            footerLoadingLayout.findViewById(R.id.iv_end).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        RecyclerView.Adapter adapter = refreshableView.getAdapter();
        // Falls back to the base's own indicator when zoom is off, the view is not to be shown
        // while refreshing, or there is no adapter or no item to scroll to.
        if (!zoomEnabled || !getShowViewWhileRefreshing() || null == adapter
                || adapter.getItemCount() == 0) {
            super.onRefreshing(doScroll);
            return;
        }
        // The base runs without scrolling because the offset set below is worked out for the
        // in-list indicator instead.
        super.onRefreshing(false);
        final LoadingLayout originalLoadingLayout, listViewLoadingLayout, oppositeListViewLoadingLayout;
        final int selection, scrollToY;
        // MANUAL_REFRESH_ONLY and PULL_FROM_END use the footer and the last item; every other mode
        // uses the header and position 0.
        switch (getCurrentMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = footerLoadingLayout;
                oppositeListViewLoadingLayout = headerLoadingLayout;
                // With 25 items in the layout manager this selects position 24.
                selection = refreshableView.getLayoutManager().getItemCount() - 1;
                scrollToY = getScrollY() - getFooterSize();
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = headerLoadingLayout;
                oppositeListViewLoadingLayout = footerLoadingLayout;
                selection = 0;
                // Shifts the pulled offset by the header height, which the in-list header now
                // fills. A scrollY of -150 with a 120 header gives -30, which smoothScrollTo(0)
                // then brings back to rest.
                scrollToY = getScrollY() + getHeaderSize();
                break;
        }
        // The base's indicator is reset and hidden so only the in-list one shows the refreshing
        // state.
        originalLoadingLayout.reset();
        originalLoadingLayout.hideAllViews();
        oppositeListViewLoadingLayout.setVisibility(View.GONE);
        listViewLoadingLayout.setVisibility(View.VISIBLE);
        listViewLoadingLayout.refreshing();
        if (doScroll) {
            // The offset is set and the list moved to the chosen end, then the scroll is animated
            // back to 0. The opposite in-list layout is set GONE again in this branch.
            disableLoadingLayoutVisibilityChanges();
            setHeaderScroll(scrollToY);
            oppositeListViewLoadingLayout.setVisibility(View.GONE);
            refreshableView.scrollToPosition(selection);
            smoothScrollTo(0);
        }
    }

    @Override
    protected void onReset() {
        // With zoom off no in-list layouts exist, so only the base resets.
        if (!zoomEnabled) {
            super.onReset();
            return;
        }
        switch (getCurrentMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                // Taken from the layout manager's count. For example, 20 items gives 19, and a
                // last visible position of 18 or 19 counts as near, since |18 - 19| = 1.
                int lastPosition = refreshableView.getLayoutManager().getItemCount() - 1;
                LoadingLayout footerLoadingLayout = getFooterLayout();
                View adapterFooterView = this.footerLoadingLayout;
                int scrollToHeight = getFooterSize();
                int selection = lastPosition;
                // True when findLastVisibleItemPosition() lies within one of the last adapter position.
                boolean isLastItemVisible = Math.abs(((LinearLayoutManager) refreshableView.getLayoutManager()).findLastVisibleItemPosition() - lastPosition) <= 1;
                int scrollValue = scrollToHeight;
                if (adapterFooterView.getVisibility() == View.VISIBLE) {
                    // Restores the base footer views hidden in onRefreshing, then resets and hides
                    // the in-list footer.
                    footerLoadingLayout.showInvisibleViews();
                    this.footerLoadingLayout.reset();
                    adapterFooterView.setVisibility(View.GONE);
                    // Scroll back only while the last item is still near the screen
                    if (isLastItemVisible && getState() != State.MANUAL_REFRESHING) {
                        refreshableView.scrollToPosition(selection);
                        // The container is offset by the footer height, the space the in-list
                        // footer took up.
                        setHeaderScroll(scrollValue);
                    }
                }
                // The base reset runs whether or not the in-list footer was showing.
                super.onReset();
                break;
            case PULL_FROM_START:
            default:
                // Position 0 counts as near when the first visible position is 0 or 1.
                int selection2 = 0;
                LoadingLayout headerLoadingLayout = getHeaderLayout();
                View adapterHeaderView = this.headerLoadingLayout;
                // Negative because the header sits above the content; a 120 header gives -120.
                int scrollToHeight2 = -getHeaderSize();
                // True when findFirstVisibleItemPosition() lies within one of position 0.
                boolean isFirstItemVisible = Math.abs(((LinearLayoutManager) refreshableView.getLayoutManager()).findFirstVisibleItemPosition() - selection2) <= 1;

                if (adapterHeaderView.getVisibility() == View.VISIBLE) {
                    headerLoadingLayout.showInvisibleViews();
                    this.headerLoadingLayout.reset();
                    adapterHeaderView.setVisibility(View.GONE);
                    // Scroll back only while the first item is still near the screen
                    if (isFirstItemVisible && getState() != State.MANUAL_REFRESHING) {
                        refreshableView.scrollToPosition(selection2);
                        setHeaderScroll(scrollToHeight2);
                    }
                }
                super.onReset();
                break;
        }
    }

    @Override
    public void setMode(Mode mode) {
        // Keeps the requested mode, then hands the base only pull-from-start modes. BOTH becomes
        // PULL_FROM_START and PULL_FROM_END becomes DISABLED, which leaves pull-up to the
        // load-more listener; any other mode passes through unchanged.
        this.mode = mode;
        if(mode == Mode.BOTH)
            super.setMode(Mode.PULL_FROM_START);
        else if(mode == Mode.PULL_FROM_END){
            super.setMode(Mode.DISABLED);
        }else
            super.setMode(mode);
    }

    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);
        // Index 12 of the styled array, default true, turns on the in-list indicators. With it
        // off, nothing below is built and the overrides defer to the base.
        zoomEnabled = a.getBoolean(12, true);
        if (zoomEnabled) {
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL);
            // A LinearLayoutManager is required, because onReset casts the layout manager to it.
            refreshableView.setLayoutManager(new LinearLayoutManager(getContext()));
            headerContainer = new FrameLayout(getContext());
            // Create Loading Views ready for use later
            headerLoadingLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
            headerLoadingLayout.setVisibility(View.GONE);
            headerContainer.addView(headerLoadingLayout, lp);

            footerContainer = new FrameLayout(getContext());

            footerLoadingLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_END, a);
            footerLoadingLayout.setVisibility(View.GONE);
            footerContainer.addView(footerLoadingLayout, lp);

            endlessScrollListener = new EndlessRecyclerOnScrollListener(onScrollListener) {
                @Override
                public void onLoadMore(View v) {
                    // Asks for more items only when a second refresh listener is set, no refresh
                    // is running, and the mode is BOTH or PULL_FROM_END. The footer then shows its
                    // progress bar with the end image hidden.
                    if (getmOnRefreshListener2() != null && !isRefreshing() &&
                            (mode == Mode.BOTH || mode == Mode.PULL_FROM_END)) {
                        getmOnRefreshListener2().onPullUpToRefresh(null);
                        footerLoadingLayout.setVisibility(View.VISIBLE);
                        footerLoadingLayout.findViewById(R.id.CircularProgressBar).setVisibility(View.VISIBLE);
                        footerLoadingLayout.findViewById(R.id.iv_end).setVisibility(View.INVISIBLE);
                        footerLoadingLayout.refreshing();
                    }
                }
            };
            refreshableView.addOnScrollListener(endlessScrollListener);
            // Scrolling while refreshing is enabled unless the attribute is set
            if (!a.hasValue(11)) {
                setScrollingWhileRefreshingEnabled(true);
            }
        }
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener){
        // The endless listener exists only when zoom is on. The field is still stored, so it is
        // what that listener's constructor receives if handleStyledAttributes runs after this
        // call.
        if(endlessScrollListener != null)
            endlessScrollListener.setOnScrollListener(onScrollListener);
        this.onScrollListener = onScrollListener;
    }
}
