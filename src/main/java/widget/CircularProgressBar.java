/*
 * Draws a round-capped progress arc 30 dp across, centred horizontally and 4 dp from the top. It
 * either shows a fixed sweep or, while loading, rotates by advancing its start angle each frame.
 * onDraw invalidates itself, so it redraws continuously, and setState, setEndRangle and reset
 * change the sweep, start angle and loading flag that each frame reads. init runs once, guarded by
 * hasInit, whichever of the constructors, onMeasure or setters reaches it first.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.orange.garlalor.R;

import utils.DeviceUtil;

public class CircularProgressBar extends View {
    private RectF rectOut;
    private Paint paint;
    private int w, h, bWidth;
    private boolean STATE_LOADING = false;
    private Context c;
    /**
     * Start and sweep are in degrees. Drawing starts at 260, measured clockwise from the positive
     * x axis, and the sweep is capped at MAX_RANGLE.
     */
    private int startRangle = 260, rangle = 330;
    private int width;
    private final int MAX_RANGLE = 330;
    private boolean hasInit = false;
    /**
     * A color resource id, resolved through getResources on every draw, not a color value.
     */
    private int COLOR=R.color.blue;
    public CircularProgressBar(Context context) {
        super(context);
        c = context;
        init();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = context;
        init();
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        c = context;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts the 30 dp square so it sits centred in the measured width and h below the top.
        canvas.translate(width / 2 - w / 2, h);
        paint.setColor(getResources().getColor(COLOR));
        if (rangle == 0) {
            canvas.drawArc(rectOut, 0, 0, false, paint);
        } else {
            canvas.drawArc(rectOut, startRangle, rangle, false, paint);
        }
        if (STATE_LOADING) {
            // While loading, the start angle grows each frame by the stroke width's pixel count
            // and is never wrapped.
            startRangle += bWidth;
        }
        // Requests another frame, so drawing goes on whether or not loading is set.
        invalidate();
    }

    public void setState(boolean loading) {
        if (!hasInit) {
            init();
        }
        STATE_LOADING = loading;
        // Any state change shows the full 330-degree sweep.
        rangle = MAX_RANGLE;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the width on each measure pass so onDraw can centre the arc.
        width = MeasureSpec.getSize(widthMeasureSpec);
        init();
    }

    public boolean getState() {
        return STATE_LOADING;
    }

    private void init() {
        if (!hasInit) {
            bWidth = DeviceUtil.dp2px(c, 3);
            rangle = 0;
            STATE_LOADING = false;
            w = DeviceUtil.dp2px(c, 30);
            h = DeviceUtil.dp2px(c, 4);
            rectOut = new RectF(0, 0, w, w);
            paint = new Paint();
            paint.setStrokeWidth(bWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(getResources().getColor(COLOR));
            hasInit = true;
        }
    }
    public void setColors(int color,int bgColor){
        // init does nothing after its first call, but onDraw reads COLOR each frame, so the new id
        // still takes effect.
        COLOR=color;
        init();
    }

    public void setEndRangle(float rangle) {
        // Clamps values above 330. The float is truncated, so 123.9 becomes 123.
        if (rangle > MAX_RANGLE) {
            this.rangle = MAX_RANGLE;
        } else {
            this.rangle = (int) rangle;
        }
        invalidate();
    }

    public void reset() {
        // Back to the starting point set at construction: an empty sweep from 260 degrees, not
        // loading.
        rangle = 0;
        startRangle = 260;
        STATE_LOADING = false;
        invalidate();
    }
}
