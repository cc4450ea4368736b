/*
 * Fresco SimpleDraweeView that crops its image to a circle and fades it in over 300 ms. While
 * loading it shows R.mipmap.icon_head, and on failure it shows R.mipmap.default_image, both
 * center-cropped.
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
 * 圆形的SimpleDraweeView
 */
public class SimpleCircleCreateImageView extends SimpleDraweeView {
    public SimpleCircleCreateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleCircleCreateImageView(Context context) {
        super(context);
        init(context);
    }

    public SimpleCircleCreateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs after each super constructor. setHierarchy replaces the hierarchy the superclass built,
     * so drawee attributes given in XML, such as placeholder or rounding, give way to these
     * values.
     */
    private void init(Context context) {
        RoundingParams roundingParams = RoundingParams.asCircle();
        GenericDraweeHierarchyBuilder hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).
                setRoundingParams(roundingParams).setFadeDuration(300).
                setPlaceholderImage(context.getResources().getDrawable(R.mipmap.icon_head), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP);
        setHierarchy(hierarchy.build());
    }
}
