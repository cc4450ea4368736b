// Stand-in for the clip-image (avatar crop) view the app names clip.ClipImageLayout (not
// served): shows a bitmap the user moves and zooms under a crop frame (the view's width, and
// proportion times as high; outside it is dimmed), and cuts the part of the bitmap inside the
// frame.
package clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClipImageLayout extends FrameLayout {

    public final ClipZoomImageView cropArea;
    private final Paint dim = new Paint();
    private final Paint border = new Paint();
    private Bitmap bitmap;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropArea = new ClipZoomImageView(context);
        addView(cropArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dim.setColor(Color.argb(160, 0, 0, 0));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        cropArea.setImageBitmap(bitmap);
    }

    /** Frame height divided by frame width. */
    public void setProportion(double proportion) {
        cropArea.setProportion(proportion);
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        return cropArea.crop(bitmap);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        RectF frame = cropArea.bounds();
        canvas.drawRect(0, 0, getWidth(), frame.top, dim);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(frame, border);
    }
}
