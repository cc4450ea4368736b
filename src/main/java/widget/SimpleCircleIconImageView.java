/*
 * Fresco SimpleDraweeView drawn as a circle with a 300 ms fade-in. It shows R.mipmap.add_editor
 * while loading and R.mipmap.default_image_circle when loading fails, each center-cropped.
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
 * 圆形的SimpleDraweeView（添加编辑）
 */
public class SimpleCircleIconImageView extends SimpleDraweeView {
    public SimpleCircleIconImageView(Context context) {
        super(context);
        init(context);
    }

    public SimpleCircleIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleCircleIconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called at the end of every constructor. The hierarchy set here replaces the one the
     * superclass built from XML, so placeholder, failure image and rounding come only from this
     * method.
     */
    private void init(Context context) {
        RoundingParams roundingParams = RoundingParams.asCircle();
        GenericDraweeHierarchyBuilder hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).
                setFadeDuration(300).setRoundingParams(roundingParams)
                .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.add_editor), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(context.getResources().getDrawable(R.mipmap.default_image_circle), ScalingUtils.ScaleType.CENTER_CROP);
        setHierarchy(hierarchy.build());
    }
}
