/*
 * A Fresco drawee view that gives itself the same fixed hierarchy in every constructor, so images
 * in XML layouts and in code look alike.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.garlalor.R;

/**
 * Fresco image that fills its bounds (centre crop), fades in over 300 ms and shows default_image
 * while loading and when loading fails.
 */
public class SimpleImageView extends SimpleDraweeView {
    public SimpleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleImageView(Context context) {
        super(context);
        init(context);
    }

    public SimpleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs after super so the view exists, and replaces the hierarchy the superclass built. The
     * placeholder and the failure image are the same resource, centre-cropped like the loaded
     * image, so a row keeps its look when the image arrives or fails.
     */
    private void init(Context context) {
        setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build());
    }
}
