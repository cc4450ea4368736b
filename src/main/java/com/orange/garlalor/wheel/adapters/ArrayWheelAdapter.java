/*
 * Wraps a List of strings as a wheel text adapter: getItemsCount gives the list size and
 * getItemText returns the entry at an index, or null outside 0..size-1.
 */
package com.orange.garlalor.wheel.adapters;

import android.content.Context;

import java.util.List;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private List<String> items;

    /**
     * Constructor数组滚轮适配器
     * @param context 监听上下文
     * @param items 初始化数据源
     */
    public ArrayWheelAdapter(Context context, List<String> items) {
        super(context);

        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index, e.g. 5 on a 5-item list, returns null.
        if (index >= 0 && index < items.size()) {
            String item = items.get(index);
            return item instanceof CharSequence ? item : item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
