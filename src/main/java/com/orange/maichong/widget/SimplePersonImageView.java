/*
 * Gives a Fresco SimpleDraweeView a fixed look whichever constructor runs. Images fade in over 300
 * ms, and the person_bg mipmap, center-cropped, is shown both while loading and after a failed
 * load. The hierarchy is set after the superclass constructor has finished, so it replaces any
 * hierarchy that constructor built from XML attributes.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.maichong.R;

public class SimplePersonImageView extends SimpleDraweeView {

    public SimplePersonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyHierarchy(context);
    }

    public SimplePersonImageView(Context context) {
        super(context);
        applyHierarchy(context);
    }

    public SimplePersonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyHierarchy(context);
    }

    /**
     * Builds a new hierarchy on each call, so running it again would discard any hierarchy changes
     * made since the constructor.
     */
    private void applyHierarchy(Context context) {
        setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
            .setFadeDuration(300)
            .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.person_bg), ScalingUtils.ScaleType.CENTER_CROP)
            .setFailureImage(context.getResources().getDrawable(R.mipmap.person_bg), ScalingUtils.ScaleType.CENTER_CROP)
            .build());
    }
}
