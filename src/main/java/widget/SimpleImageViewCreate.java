/*
 * Fresco SimpleDraweeView without rounding. While loading it shows a flat fill from the color
 * resource R.color.itembg, and on failure R.mipmap.default_image, center-cropped. Images fade in
 * over 300 ms.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.garlalor.R;

/**
 * Simpleiamgeview
 */
public class SimpleImageViewCreate extends SimpleDraweeView {
    public SimpleImageViewCreate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleImageViewCreate(Context context) {
        super(context);
        init(context);
    }

    public SimpleImageViewCreate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from every constructor after super. The built hierarchy replaces the one the
     * superclass made, so these placeholder and failure settings win over any given in XML.
     */
    private void init(Context context) {

        GenericDraweeHierarchyBuilder hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).
                setFadeDuration(300)
                .setPlaceholderImage(context.getResources().getDrawable(R.color.itembg), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(context.getResources().getDrawable(R.mipmap.default_image), ScalingUtils.ScaleType.CENTER_CROP);
        setHierarchy(hierarchy.build());
    }
}
