/*
 * ImageView whose measured size keeps a width-to-height ratio. Under style WIDTH the offered width
 * is kept and the height is derived from it. Under HEIGTH the height is kept and the width is
 * derived. With no style set, the spec sizes are used unchanged.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RectangularImageView extends ImageView {

    /**
     * Width divided by height. The default of 1 gives a square under either style.
     */
    private double ratio = 1;
    private ImmobilizationStyle style;

    public RectangularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RectangularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangularImageView(Context context) {
        super(context);
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setStyle(ImmobilizationStyle style) {
        this.style = style;
    }

    /**
     * super.onMeasure is not called, so the image's own size plays no part and the spec size is
     * used whatever its mode. For example, width 300 with ratio 1.5 under WIDTH measures 300 by
     * 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (style == ImmobilizationStyle.WIDTH) {
            setMeasuredDimension(width, (int) (width / ratio));
        } else if (style == ImmobilizationStyle.HEIGTH) {
            setMeasuredDimension((int) (height * ratio), height);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    public enum ImmobilizationStyle {
        WIDTH, HEIGTH
    }
}
