/*
 * A pull-to-refresh container whose refreshable content is a GridView. Each constructor passes its
 * arguments unchanged to PullToRefreshAdapterViewBase, and createRefreshableView builds the grid
 * it wraps.
 */
package com.orange.maichong.widget.pullTorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull-to-refresh around a GridView.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshGridView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshGridView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The grid gets the container's own attribute set, so GridView attributes written on the
        // container in layout XML are applied to the grid.
        GridView gridView = new GridView(context, attrs);
        // The XML id stays with this view, so findViewById finds the container
        gridView.setId(android.R.id.list);
        return gridView;
    }
}
