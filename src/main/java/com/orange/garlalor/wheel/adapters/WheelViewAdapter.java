package com.orange.garlalor.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike WheelAdapter, which returns String items, this supplies whole views and lets callers
 * watch for data changes. Register and unregister take the same observer object, so keep that
 * reference to remove it later.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * 获取一个视图，该视图表示此滚轮的数据集中指定位置的数据。
     * 滚轮在 用于显示项目的首选视图时使用它。
     * 获取或创建 {@link convertView} 根据这个方法的返回值进行重用，
     * 或者如果转换视图类型不适合在这个位置的数据.
     * @param index 要显示的项目的位置
     * @param convertView 合适的旧视图，如果可能的话被重用——请注意，它可能是null
     * @param parent 这时滚轮将会连接到视图
     * @return 位于指定位置的数据视图
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets a view that will be shown in the wheel in case of the current item is empty
     * @param convertView the old view to reuse if possible. Note: You should check that this view
     *        is non-null and of an appropriate type before using it. If it is not possible to convert
     *        this view to display the correct data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     * @return a view that will be shown instead of current item
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 向适配器注册一个DataSetObserver。当底层数据集中出现修改时，
     * 无论是重新查询的结果，还是更改的内容，都将触发该观察者的onChanged回调，
     * 并通知用户界面进行更改
     * @param observer 从更改中注销的观察者
    */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册一个先前通过registerDataSetObserver(DataSetObserver)组册的dataSetObserver
     * @param observer 要被抑制的中已注册的注册信息观察者反对
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
