package com.orange.garlalor.wheel;

/**
 * Start and finish arrive as separate calls, so work begun in one can end in the other.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * 滚轮开始滚动时调用的回调方法
     * @param wheel 滚轮视图
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * Callback method to be invoked when scrolling ended.
     * 滚轮结束滚动时调用的回调方法
     * @param wheel 滚轮视图
     */
    void onScrollingFinished(WheelView wheel);
}
