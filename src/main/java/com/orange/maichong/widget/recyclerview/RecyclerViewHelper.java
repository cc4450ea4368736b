package com.orange.maichong.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts one header or footer view into a RecyclerView whose adapter is a
 * HeaderAndFooterRecyclerViewAdapter; a list that already has one keeps it.
 */
public class RecyclerViewHelper {

    public static void setHeaderView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            HeaderAndFooterRecyclerViewAdapter wrapper = (HeaderAndFooterRecyclerViewAdapter) adapter;
            if (wrapper.getHeaderViewsCount() == 0) {
                wrapper.addHeaderView(view);
            }
        }
    }

    public static void setFooterView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            HeaderAndFooterRecyclerViewAdapter wrapper = (HeaderAndFooterRecyclerViewAdapter) adapter;
            if (wrapper.getFooterViewsCount() == 0) {
                wrapper.addFooterView(view);
            }
        }
    }
}
