/*
 * A LinearLayout that shows one expandable selector per Date, each listing the year followed by
 * its months, plus a shared button that collapses whatever is open. setDates builds the selectors,
 * and setListener attaches a click listener either before or after that build. collapse toggles:
 * when a selector is open it closes it and shows all again, otherwise it opens the requested one
 * and hides the rest. setDates with a non-empty list must run before collapse, since collapse uses
 * the button and selector list that the build creates.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.maichong.bean.Date;

import com.karumi.expandableselector.ExpandableItem;
import com.karumi.expandableselector.ExpandableSelector;
import com.karumi.expandableselector.OnExpandableItemClickListener;
import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends LinearLayout {
    /**
     * Collapse button. It is created only when dates is non-empty and stays invisible until a
     * selector opens.
     */
    View button;
    private Context context;
    /**
     * One selector per entry of dates, in the same order, so an item's parent position indexes
     * this list.
     */
    private List<ExpandableSelector> expandableSelectors;
    private List<Date> dates;
    private OnExpandableItemClickListener listener;

    public CalendarView(Context context) {
        super(context);
        this.context = context;
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setDates(List<Date> dates) {
        // The background is set before the build. Views are only appended by the build; none are
        // removed.
        setBackgroundResource(R.color.tm);
        this.dates = dates;
        addExpandableSelectors();
    }

    private void addExpandableSelectors() {
        expandableSelectors = new ArrayList<>();
        if (dates != null && dates.size() > 0) {
            for (int i = 0; i < dates.size(); i++) {
                Date date = dates.get(i);
                ExpandableSelector expandableSelector = new ExpandableSelector(context);
                List<ExpandableItem> expandableItems = new ArrayList<>();
                // The year goes first, then each month. Every item carries its selector index i,
                // so a click listener can pass it back to collapse.
                ExpandableItem yearItem = new ExpandableItem(date.getYear());
                yearItem.setParentPosition(i);
                expandableItems.add(yearItem);
                if (date.getMonth() != null) {
                    // Months may be any objects; their toString gives the label.
                    for (Object month : date.getMonth()) {
                        ExpandableItem monthItem = new ExpandableItem(month.toString());
                        monthItem.setParentPosition(i);
                        expandableItems.add(monthItem);
                    }
                }
                expandableSelector.showExpandableItems(expandableItems);
                expandableSelectors.add(expandableSelector);
                // A listener already set is attached now; one set later is applied by setListener.
                if (listener != null) {
                    expandableSelector.setOnExpandableItemClickListener(listener);
                }
                addView(expandableSelector);
            }
            button = LayoutInflater.from(context).inflate(R.layout.expandable_item_button, this, false);
            // INVISIBLE keeps the button's space in the layout until the first expand makes it
            // visible.
            button.setVisibility(INVISIBLE);
            ((TextView) button.findViewById(R.id.tv_expandable)).setText("收起");
            addView(button);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the first open selector found, hides the button and shows every
                    // selector again.
                    for (int t = 0; expandableSelectors != null && t < expandableSelectors.size(); t++) {
                        if (expandableSelectors.get(t).isExpanded()) {
                            expandableSelectors.get(t).collapse();
                            button.setVisibility(GONE);
                            setVisible();
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * A null listener is stored but not pushed to existing selectors, so those keep any listener
     * set earlier.
     */
    public void setListener(OnExpandableItemClickListener listener) {
        this.listener = listener;
        if (expandableSelectors != null) {
            if (listener != null) {
                for (ExpandableSelector expandableSelector : expandableSelectors) {
                    expandableSelector.setOnExpandableItemClickListener(listener);
                }
            }
        }
    }

    public void collapse(int parentPosition) {
        // Any open selector is closed first and the call returns, so a second call toggles it
        // shut. For example, with two selectors and none open, collapse(1) opens the second and
        // hides the first; calling collapse(1) again closes it and shows both.
        for (int t = 0; expandableSelectors != null && t < expandableSelectors.size(); t++) {
            if (expandableSelectors.get(t).isExpanded()) {
                expandableSelectors.get(t).collapse();
                button.setVisibility(GONE);
                setVisible();
                return;
            }
        }
        // Positions past the end are ignored. This line needs the list built, so setDates must
        // have run first.
        if (expandableSelectors.size() > parentPosition) {

            expandableSelectors.get(parentPosition).expand();
            button.setVisibility(VISIBLE);
            setInVisible(parentPosition);
        }

    }

    /**
     * Hides every selector except p with GONE, so the open one takes the freed space.
     */
    private void setInVisible(int p) {
        for (int t = 0; expandableSelectors != null && t < expandableSelectors.size(); t++) {
            if (t != p) {
                expandableSelectors.get(t).setVisibility(GONE);
            }
        }
    }

    private void setVisible() {
        for (int t = 0; expandableSelectors != null && t < expandableSelectors.size(); t++) {
            expandableSelectors.get(t).setVisibility(VISIBLE);
        }
    }
}
