/*
 * Fresco image view with rounded corners; the corner radius and an optional overlay come from the
 * GenericDraweeHierarchy styleable attributes. The three-argument constructor reads those
 * attributes into two fields, recycles the array, and only then builds the hierarchy, so the
 * fields must be set before applyHierarchy runs. The default_image mipmap, center-cropped, shows
 * while loading and on failure, with a 300 ms fade.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.maichong.R;

/**
 * 带圆角的图片
 */

public class SimpleRadiusImageView extends SimpleDraweeView {

    /**
     * Corner radius in pixels; stays 5 when the attribute is absent.
     */
    int cornerRadius = 5;
    /**
     * Overlay drawable resource id; 0 means no overlay is added.
     */
    int overlayResId = 0;

    public SimpleRadiusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GenericDraweeHierarchy);
        // Read only when present, so a missing attribute keeps the field's default rather than the
        // fallback argument.
        if (ta.hasValue(16)) {
            cornerRadius = ta.getDimensionPixelSize(16, 5);
        }
        if (ta.hasValue(13)) {
            overlayResId = ta.getResourceId(13, R.mipmap.find_fg);
        }
        // Recycled after both values are copied into fields, which is all applyHierarchy needs.
        ta.recycle();
        applyHierarchy(context);
    }

    public SimpleRadiusImageView(Context context, AttributeSet attrs) {
        // Both shorter constructors end up here, so every creation path reads the attributes
        // before the hierarchy is applied.
        this(context, attrs, 0);
    }

    public SimpleRadiusImageView(Context context) {
        this(context, null);
    }


    private void applyHierarchy(Context context) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(cornerRadius);
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources())
            .setFadeDuration(300)
            .setRoundingParams(roundingParams)
            .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP)
            .setFailureImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP);
        // The overlay is added only when a resource id was read, because 0 is never a valid
        // resource id.
        if (overlayResId != 0) {
            hierarchyBuilder.setOverlay(context.getResources().getDrawable(overlayResId));
        }
        setHierarchy(hierarchyBuilder.build());
    }

}
