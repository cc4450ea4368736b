package com.orange.maichong.util;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Paging helpers: the next page of a list joins the one the adapter shows.
 */
public class ListUtils {

    /**
     * Adds the next page to the end of list and redraws the adapter. A null page adds nothing.
     */
    public static <T> void appendAndNotify(List<T> list, List<? extends T> page, RecyclerView.Adapter adapter) {
        if (page != null) {
            list.addAll(page);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the adapter for a page the caller adds to list itself right after.
     */
    public static <T> void notifyItemsAppended(List<T> list, List<? extends T> page, RecyclerView.Adapter adapter) {
        adapter.notifyDataSetChanged();
    }
}
