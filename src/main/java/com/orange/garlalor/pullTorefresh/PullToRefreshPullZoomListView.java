package com.orange.garlalor.pullTorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.orange.maichong.widget.pullTorefresh.PullToRefreshAdapterViewBase;

import widget.ImgListView;

/**
 * Pull-to-refresh around the old ImgListView (a ListView with a header image that zooms as the
 * list is pulled at its top): the zoom stands for the pull from the start, this view adds the pull
 * from the end for the next page.
 */
public class PullToRefreshPullZoomListView extends PullToRefreshAdapterViewBase<ImgListView> {

    public PullToRefreshPullZoomListView(Context context) {
        super(context);
    }

    public PullToRefreshPullZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ImgListView createRefreshableView(Context context, AttributeSet attrs) {
        ImgListView listView = new ImgListView(context, attrs);
        // The XML id stays with this view, so findViewById finds the container
        listView.setId(android.R.id.list);
        return listView;
    }
}
