/*
 * Square Fresco image view without rounding. Each constructor applies a 300 ms fade with the
 * default_image mipmap center-cropped while loading and on failure, then fixes the aspect ratio at
 * 1 so the height follows the width.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.maichong.R;

/**
 * 正方形图片，高度 = 宽度
 */

public class SimpleSquareImageView extends SimpleDraweeView {

    public SimpleSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyHierarchy(context);
    }

    public SimpleSquareImageView(Context context) {
        super(context);
        applyHierarchy(context);
    }

    public SimpleSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyHierarchy(context);
    }

    private void applyHierarchy(Context context) {
        setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
            .setFadeDuration(300)
            .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP)
            .setFailureImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP)
            .build());
        // Set on every constructor path; with a ratio of 1, a view laid out 180 px wide is
        // measured 180 px tall.
        setAspectRatio(1);
    }

}
