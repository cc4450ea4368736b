package com.orange.garlalor.pullTorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.orange.garlalor.pullTorefresh.internal.MainListView;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh around a MainListView, whose own footer progress bar shows a load from the end
 * edge.
 */
public class PullToRefreshMainListView extends PullToRefreshAdapterViewBase<MainListView> {

    public PullToRefreshMainListView(Context context) {
        super(context);
    }

    public PullToRefreshMainListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MainListView createRefreshableView(Context context, AttributeSet attrs) {
        MainListView listView = new MainListView(context, attrs);
        // The XML id stays with this view, so findViewById finds the container
        listView.setId(android.R.id.list);
        // The list's first row, as the pull-to-refresh list has one: the adapter's rows start at
        // position 1 of the list
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        if (getCurrentMode() == Mode.PULL_FROM_END) {
            refreshableView.setRefreshing();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        refreshableView.reset();
    }
}
