/*
 * Fresco SimpleDraweeView with rounded corners and a 300 ms fade-in. It uses
 * R.mipmap.default_image as both placeholder and failure image, center-cropped.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.garlalor.R;

/**
 * 圆角的SimpleDraweeView
 */
public class SimpleRadiusImageView extends SimpleDraweeView {
    public SimpleRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleRadiusImageView(Context context) {
        super(context);
        init(context);
    }

    public SimpleRadiusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The radius is in pixels, so 5 looks smaller on denser screens. Every corner gets the
        // same radius.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);

        // setHierarchy replaces the superclass's hierarchy, so XML rounding or placeholder
        // attributes do not take effect.
        GenericDraweeHierarchyBuilder hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).
                setFadeDuration(300).setRoundingParams(roundingParams)
                .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP);
        setHierarchy(hierarchy.build());
    }
}
