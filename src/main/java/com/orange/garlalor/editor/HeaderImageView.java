/*
 * A Fresco image view that installs one hierarchy whichever constructor is used: a 300 ms fade,
 * and the same default image, center-cropped, as both placeholder and failure image.
 */
package com.orange.garlalor.editor;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.garlalor.R;

public class HeaderImageView extends SimpleDraweeView {

    public HeaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureHierarchy(context);
    }

    public HeaderImageView(Context context) {
        super(context);
        configureHierarchy(context);
    }

    public HeaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureHierarchy(context);
    }


    private void configureHierarchy(Context context){
        // Replaces whatever hierarchy the super constructor set up, so these settings win over any
        // given through XML attributes.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        setHierarchy(hierarchy);
    }

}
