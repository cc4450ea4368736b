/*
 * Square Fresco SimpleDraweeView with 10-pixel rounded corners and a 300 ms fade-in. It uses
 * R.mipmap.default_image_radio as both placeholder and failure image, center-cropped.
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
 * 圆角方形的控件
 */
public class SimpleRadiusSquareImageView extends SimpleDraweeView {
    public SimpleRadiusSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleRadiusSquareImageView(Context context) {
        super(context);
        init(context);
    }

    public SimpleRadiusSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The radius is in pixels, not density-independent units, and applies to all four corners.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(10f);

        GenericDraweeHierarchyBuilder hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).
                setRoundingParams(roundingParams).
                setFadeDuration(300).
                setPlaceholderImage(context.getResources().getDrawable(R.mipmap.default_image_radio), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(context.getResources().getDrawable(R.mipmap.default_image_radio), ScalingUtils.ScaleType.CENTER_CROP);
        // The hierarchy built here replaces whatever the superclass constructor created, so XML
        // drawee attributes give way to these.
        setHierarchy(hierarchy.build());
        // An aspect ratio of 1 makes the view's measuring derive the open side from the fixed one.
        // For example, 120 px wide with wrap_content height measures 120 by 120.
        setAspectRatio(1.0f);
    }
}
