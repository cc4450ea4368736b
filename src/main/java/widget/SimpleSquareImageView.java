/*
 * Square Fresco SimpleDraweeView without rounding. It fades images in over 300 ms and uses
 * R.mipmap.default_image as both placeholder and failure image, center-cropped.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.garlalor.R;

/**
 * 方的控件
 */
public class SimpleSquareImageView extends SimpleDraweeView {
    public SimpleSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleSquareImageView(Context context) {
        super(context);
        init(context);
    }

    public SimpleSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor. setHierarchy replaces the superclass's hierarchy, so these
     * images override XML attributes.
     */
    private void init(Context context) {

        GenericDraweeHierarchyBuilder hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).
                setFadeDuration(300)
                .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP);
        setHierarchy(hierarchy.build());
        // Ratio 1 keeps width equal to height when one side is left for measuring to decide, so a
        // 200 px wide view becomes 200 px tall.
        setAspectRatio(1.0f);
    }
}
