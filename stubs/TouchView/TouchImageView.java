// Stand-in for TouchGallery's TouchImageView (ru.truba.touchgallery.TouchView, not served; the
// app names it TouchView.TouchImageView): an ImageView whose image fits the view, zooms with two
// fingers (up to 3 times) and pans while zoomed. While it can still pan the way the finger moves,
// its parent (the gallery pager) does not take the touch.
package TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 3f;

    protected final Matrix matrix = new Matrix();
    private final ScaleGestureDetector zoomDetector;
    private final GestureDetector panDetector;
    private float minScale;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        zoomDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = Math.max(minScale, Math.min(scale * detector.getScaleFactor(), minScale * MAX_ZOOM)) / scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
                float[] before = new float[9];
                matrix.getValues(before);
                matrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                float[] after = new float[9];
                matrix.getValues(after);
                boolean blocked = Math.abs(distanceX) > Math.abs(distanceY)
                        && after[Matrix.MTRANS_X] == before[Matrix.MTRANS_X];
                getParent().requestDisallowInterceptTouchEvent(!blocked);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (panDetector != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        zoomDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || currentScale() > minScale);
        }
        return true;
    }

    /** The area the image fits into at its smallest and is kept within: the whole view. */
    protected RectF bounds() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /** The smallest scale of an image of that size: it fits into the bounds. */
    protected float fitScale(RectF bounds, float width, float height) {
        return Math.min(bounds.width() / width, bounds.height() / height);
    }

    /** Shows the whole image at its smallest scale, centred in the bounds. */
    protected void fitImage() {
        Drawable drawable = getDrawable();
        RectF bounds = bounds();
        matrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && !bounds.isEmpty()) {
            minScale = fitScale(bounds, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.postScale(minScale, minScale);
            keepInBounds();
        }
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Centres each side of the image that is smaller than the bounds; else leaves no gap inside them. */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(image);
        RectF bounds = bounds();
        matrix.postTranslate(shift(image.left, image.right, bounds.left, bounds.right),
                shift(image.top, image.bottom, bounds.top, bounds.bottom));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, float min, float max) {
        if (end - start <= max - min) {
            return (min + max - start - end) / 2;
        }
        return start > min ? min - start : end < max ? max - end : 0;
    }
}
