/*
 * GridView with no background that records whether the last touch move went downward, so a parent
 * can ask. MyScrollView reads getScroll when deciding whether to take over a drag.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
        this.setBackgroundDrawable(null);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundDrawable(null);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundDrawable(null);
    }

    private boolean scrolling = false;
    private float lastX = 0f, lastY = 0f;

    /**
     * True after a move event in which the finger went down, false after one that went up or
     * stayed level. ACTION_DOWN does not reset it, so the value carries over into the next gesture
     * until its first move.
     */
    public boolean getScroll() {
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // 获取按下时的y坐标
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            // 获取滑动时的y坐标，并计算与按下时的y的差值
            case MotionEvent.ACTION_MOVE:
                // delY is the vertical change since the previous event; lastX and lastY are
                // overwritten on every move. scrolling is true when the finger moved down.
                float newX = ev.getX();
                float newY = ev.getY();
                float delX = newX - lastX;
                float delY = newY - lastY;

                lastX = ev.getX();
                lastY = ev.getY();
                //向下滑动

                if (delY > 0) {
                    scrolling = true;
                } else {
                    scrolling = false;
                }
                break;
        }
        // The tracking only watches events; the grid's own scrolling still gets every event.
        return super.onTouchEvent(ev);
    }
}
