package com.orange.garlalor.wheel;

/**
 * Passes the old value with the new, so listeners need not track the previous selection.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * 当前item改变时的回调方法
     * @param wheel 受影响的滚轮
     * @param oldValue old滚轮值
     * @param newValue新的滚轮值的老数值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
