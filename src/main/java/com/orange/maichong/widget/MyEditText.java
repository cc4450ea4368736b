/*
 * EditText that reports its own size changes to at most one listener, set through
 * setOnSizeChangeListener. A later call replaces the earlier listener, and passing null stops the
 * reports.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {
    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener runs after the superclass has handled the change. It gets the old width and
        // height first and then the new ones, matching the interface's parameter order.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChange(oldw, oldh, w, h);
        }
    }

    private OnSizeChangeListener sizeChangeListener;

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    /**
     * 当EditText的大小改变后 回调
     */
    public interface OnSizeChangeListener {
        /**
         * @param oldW 旧的宽
         * @param oldH 旧的高
         * @param w    新的宽
         * @param h    新的高
         */
        public void onSizeChange(int oldW, int oldH, int w, int h);
    }

}
