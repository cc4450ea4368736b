/*
 * RecyclerView that reports its own size changes to at most one listener, set through
 * setSizeChangeListener.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Unlike MyEditText's listener, this one gets the new width and height before the old
        // ones. Implementations must follow this order or they will read old and new values the
        // wrong way round.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChange(w, h, oldw, oldh);
        }
    }

    private OnSizeChangeListener sizeChangeListener;

    public void setSizeChangeListener(OnSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    /**
     * 当RecyclerView的大小改变后 回调
     */
    public interface OnSizeChangeListener {
        /**
         * @param w    新的宽
         * @param h    新的高
         * @param oldW 旧的宽
         * @param oldH 旧的高
         */
        public void onSizeChange(int w, int h, int oldW, int oldH);
    }
}
