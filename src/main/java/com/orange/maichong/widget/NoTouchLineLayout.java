/*
 * LinearLayout drawn at 80% opacity that removes itself from layout on the first touch that
 * reaches its own onTouchEvent.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class NoTouchLineLayout extends LinearLayout {

    public NoTouchLineLayout(Context context) {
        super(context);
        this.setAlpha(0.8f);
    }

    public NoTouchLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setAlpha(0.8f);
    }

    public NoTouchLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setAlpha(0.8f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so the touch that dismisses the layout is not passed
        // on to other handlers.
        this.setVisibility(GONE);
        return true;
    }
}
