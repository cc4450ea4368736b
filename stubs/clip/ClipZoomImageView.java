// Part of the stand-in for the clip-image view (package clip, not served; see ClipImageLayout):
// the zoomable image under the crop frame. The image always covers the frame, a band as wide as
// the view and proportion times as high, centred.
package clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import TouchView.TouchImageView;

public class ClipZoomImageView extends TouchImageView {

    /** Pixel width of the image shown, set by the caller; crops are cut at this resolution. */
    public int width;
    private double proportion = 1;

    ClipZoomImageView(Context context) {
        super(context);
    }

    void setProportion(double proportion) {
        this.proportion = proportion;
        fitImage();
    }

    /** The part of the bitmap shown inside the frame, at the bitmap's own resolution. */
    Bitmap crop(Bitmap bitmap) {
        Matrix toImage = new Matrix();
        matrix.invert(toImage);
        RectF frame = bounds();
        toImage.mapRect(frame);
        float pixels = (float) (width > 0 ? width : bitmap.getWidth()) / getDrawable().getIntrinsicWidth();
        Rect cut = new Rect(Math.round(frame.left * pixels), Math.round(frame.top * pixels),
                Math.round(frame.right * pixels), Math.round(frame.bottom * pixels));
        if (!cut.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cut.left, cut.top, cut.width(), cut.height());
    }

    /** The crop frame. */
    @Override
    protected RectF bounds() {
        float height = (float) Math.min(getHeight(), getWidth() * proportion);
        float top = (getHeight() - height) / 2;
        return new RectF(0, top, getWidth(), top + height);
    }

    /** At its smallest the image still covers the frame. */
    @Override
    protected float fitScale(RectF bounds, float width, float height) {
        return Math.max(bounds.width() / width, bounds.height() / height);
    }
}
