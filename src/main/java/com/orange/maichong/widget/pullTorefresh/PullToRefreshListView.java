package com.orange.maichong.widget.pullTorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.orange.maichong.R;
import com.orange.maichong.widget.NormalListView;
import com.orange.maichong.widget.pullTorefresh.internal.LoadingLayout;

/**
 * Pull-to-refresh around a NormalListView. Loading more is a pull from the end; the list's own
 * footer row shows the "no more" mark once the mode no longer allows that pull.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<NormalListView> {

    private LoadingLayout footerLoadingLayout;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected NormalListView createRefreshableView(Context context, AttributeSet attrs) {
        NormalListView listView = new NormalListView(context, attrs);
        // The XML id stays with this view, so findViewById finds the container
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);
        // The list's first row, as the pull-to-refresh list has one: the adapter's rows start at
        // position 1 of the list (the old screens' item clicks count on it)
        refreshableView.addHeaderView(new FrameLayout(getContext()), null, false);
        FrameLayout frame = new FrameLayout(getContext());
        footerLoadingLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_END, a);
        footerLoadingLayout.setVisibility(View.GONE);
        frame.addView(footerLoadingLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        refreshableView.addFooterView(frame, null, false);
    }

    /**
     * While the mode still allows pulling up the footer row stays hidden; otherwise it shows the
     * end mark in place of the progress bar.
     */
    public void showFooterLoading() {
        if (getMode() == Mode.PULL_FROM_END || getMode() == Mode.BOTH) {
            footerLoadingLayout.setVisibility(View.GONE);
        } else {
            footerLoadingLayout.setVisibility(View.VISIBLE);
            footerLoadingLayout.findViewById(R.id.CircularProgressBar).setVisibility(View.INVISIBLE);
            footerLoadingLayout.findViewById(R.id.iv_end).setVisibility(View.VISIBLE);
        }
    }
}
