/*
 * Turns a subclass's item texts into TextViews for a wheel. getItem checks the index against
 * getItemsCount, reuses convertView when it is already a TextView or else builds a styled one, and
 * then sets the item text. getEmptyItem follows the same path with empty text. Subclasses supply
 * getItemText and the item count.
 */
package com.orange.garlalor.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter that shows each item as a centred line of text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /**
     * setTextSize(float) takes scaled pixels, so this size follows the user's font-scale setting.
     */
    private static final int TEXT_SIZE_SP = 18;
    /**
     * An ARGB colour int whose high byte FF is full alpha, so the grey text is opaque.
     */
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int PADDING_DP = 8;

    protected final Context context;
    /**
     * Observers the wheel registers, kept in registration order. Adding the same observer twice
     * stores it twice, and one unregister removes only the first copy. Removing one that is not
     * held changes nothing.
     */
    private final List<DataSetObserver> observers = new LinkedList<>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * The text of the item at index, or null when there is none.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index yields null rather than an exception. Because getItemsCount is the
        // bound, index 0 of an empty adapter also gives null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A recycled view is reused only when it is a TextView. Any other kind is dropped and a
        // freshly styled one is built.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : createTextView();
        CharSequence text = getItemText(index);
        // Null text becomes empty, so a recycled view never keeps the previous item's text.
        textView.setText(text == null ? "" : text);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : createTextView();
        // Clearing matters when convertView is a recycled item view still showing an item.
        textView.setText("");
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    private TextView createTextView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TEXT_SIZE_SP);
        textView.setTextColor(TEXT_COLOR);
        textView.setSingleLine();
        // The cast truncates. For example, 8 dp at density 1.5 gives 12 px, and at density 1.33
        // gives 10.64, which becomes 10.
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        // Full width with content height, so the centred text spans the wheel's width.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }
}
