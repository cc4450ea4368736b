/*
 * ImageView that measures its height under the same constraint as its width.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec serves as the height spec: an exact width yields an equal height, while
        // an at-most width only bounds it.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
