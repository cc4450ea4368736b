/*
 * Lays positions out as headers, then inner items, then footers. Every position-based method
 * splits a position into those three ranges using the current header count and the inner adapter's
 * count. Header and footer rows are plain holders around the stored views and are never bound;
 * only inner rows pass through to the inner adapter. From the constructor on, an observer on the
 * inner adapter drives this adapter's item notifications.
 */
package com.orange.maichong.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter so header rows come before its items and footer rows after them. Item
 * notifications of the inner adapter are passed on shifted by the header count.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types are this value plus even offsets and footer types are the next value plus even
     * offsets, so the two sets never overlap. Inner view types must stay clear of these values, or
     * their rows would be built as fixed rows.
     */
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE + 1;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Inner positions sit after the header rows: with 2 headers, inner item 0 is reported
            // as position 2.
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int headerViewsCount = getHeaderViewsCount();
            // A moved range is reported one row at a time, each shifted by the header count.
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + headerViewsCount + i, toPosition + headerViewsCount + i);
            }
        }
    };

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(dataObserver);
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        // The new header is the last one, so its position is the old header count.
        notifyItemInserted(headerViews.size() - 1);
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
        // Added after the inner items and any earlier footers, the new footer is the last row
        // overall.
        notifyItemInserted(getItemCount() - 1);
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewsCount() + getFooterViewsCount() + innerAdapter.getItemCount();
    }

    /**
     * Header and footer rows get a type of their own per row (each holds one fixed view); the
     * inner adapter's types are passed through.
     */
    @Override
    public int getItemViewType(int position) {
        int innerCount = innerAdapter.getItemCount();
        int headerViewsCount = getHeaderViewsCount();
        if (position < headerViewsCount) {
            // With 2 headers, 3 items and 1 footer, positions 0 and 1 get MIN_VALUE and
            // MIN_VALUE+2, positions 2 to 4 get the inner types, and position 5 gets MIN_VALUE+1.
            return TYPE_HEADER_VIEW + 2 * position;
        } else if (position < headerViewsCount + innerCount) {
            return innerAdapter.getItemViewType(position - headerViewsCount);
        }
        return TYPE_FOOTER_VIEW + 2 * (position - headerViewsCount - innerCount);
    }

    @Override
    public long getItemId(int position) {
        int headerViewsCount = getHeaderViewsCount();
        if (position >= headerViewsCount && position < headerViewsCount + innerAdapter.getItemCount()) {
            return innerAdapter.getItemId(position - headerViewsCount);
        }
        // Header and footer rows report no stable id.
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Finds the fixed row by its type. MIN_VALUE+1 is odd against the header base, so it is
        // not a header; against the footer base the offset is 0, so it is footer 0.
        int offset = viewType - TYPE_HEADER_VIEW;
        if (offset >= 0 && offset < 2 * headerViews.size() && offset % 2 == 0) {
            return new FixedViewHolder(detach(headerViews.get(offset / 2)));
        }
        offset = viewType - TYPE_FOOTER_VIEW;
        if (offset >= 0 && offset < 2 * footerViews.size() && offset % 2 == 0) {
            return new FixedViewHolder(detach(footerViews.get(offset / 2)));
        }
        // Any other type belongs to the inner adapter.
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerViewsCount = getHeaderViewsCount();
        // Fixed rows are left unbound, since each already shows its stored view.
        if (position >= headerViewsCount && position < headerViewsCount + innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, position - headerViewsCount);
        }
    }

    private static View detach(View view) {
        // A view can have only one parent, and Android rejects adding a child that already has
        // one. A fixed view is therefore taken out of any earlier holder before it is wrapped
        // again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    static final class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
