/*
 * FrameLayout that measures its height under the same constraint as its width.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed twice: an exact 300 px width gives an exact 300 px height,
        // while an at-most width only caps the height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
