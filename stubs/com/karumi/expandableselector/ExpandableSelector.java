// Stand-in for Karumi ExpandableSelector (com.karumi.expandableselector, no longer served): a
// FrameLayout holding one view per item in a column. Collapsed, only the first item shows;
// expanded, all do. A click on an item view (its tag is the item's Integer parent position)
// reaches the listener with the item's index.
package com.karumi.expandableselector;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ExpandableSelector extends FrameLayout {

    private final LinearLayout column;
    private OnExpandableItemClickListener listener;
    private boolean expanded;

    public ExpandableSelector(Context context) {
        super(context);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showExpandableItems(List<ExpandableItem> items) {
        column.removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView itemView = new TextView(getContext());
            itemView.setText(items.get(i).title);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setTag(items.get(i).parentPosition);
            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onExpandableItemClickListener(index, view);
                }
            });
            column.addView(itemView);
        }
        showItems();
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        showItems();
    }

    public void collapse() {
        expanded = false;
        showItems();
    }

    private void showItems() {
        for (int i = 1; i < column.getChildCount(); i++) {
            column.getChildAt(i).setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }
}
