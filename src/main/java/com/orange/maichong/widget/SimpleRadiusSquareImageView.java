/*
 * Rounded-corner Fresco image view kept square. Each constructor applies a hierarchy with a fixed
 * corner radius of 10, a 300 ms fade, and the default_image_radio mipmap center-cropped as
 * placeholder and failure image, then sets an aspect ratio of 1.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.maichong.R;

/**
 * 带圆角的正方形图片，高度 = 宽度
 */

public class SimpleRadiusSquareImageView extends SimpleDraweeView {

    public SimpleRadiusSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyHierarchy(context);
    }

    public SimpleRadiusSquareImageView(Context context) {
        super(context);
        applyHierarchy(context);
    }

    public SimpleRadiusSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyHierarchy(context);
    }

    private void applyHierarchy(Context context) {
        // The radius is a raw pixel count, not scaled by density.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(10);
        setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
            .setRoundingParams(roundingParams)
            .setFadeDuration(300)
            .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.default_image_radio), ScalingUtils.ScaleType.CENTER_CROP)
            .setFailureImage(context.getResources().getDrawable(R.mipmap.default_image_radio), ScalingUtils.ScaleType.CENTER_CROP)
            .build());
        // The aspect ratio is width divided by height, so 1 makes the height follow the width; for
        // example, a view 240 px wide measures 240 px tall.
        setAspectRatio(1);
    }

}
