package com.orange.garlalor.pullTorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.orange.maichong.widget.pullTorefresh.PullToRefreshAdapterViewBase;

import widget.listviewfilter.ui.PinnedHeaderListView;

/**
 * Pull-to-refresh around a PinnedHeaderListView (section header pinned at the top, index bar at
 * the side).
 */
public class PullToRefreshPinnedHeaderListView extends PullToRefreshAdapterViewBase<PinnedHeaderListView> {

    public PullToRefreshPinnedHeaderListView(Context context) {
        super(context);
    }

    public PullToRefreshPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedHeaderListView createRefreshableView(Context context, AttributeSet attrs) {
        PinnedHeaderListView listView = new PinnedHeaderListView(context, attrs);
        // The XML id stays with this view, so findViewById finds the container
        listView.setId(android.R.id.list);
        return listView;
    }
}
