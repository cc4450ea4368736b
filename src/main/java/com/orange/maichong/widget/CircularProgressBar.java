/*
 * Draws a round-capped arc 30 dp across with a 3 dp stroke, centred horizontally and 4 dp from the
 * top. setEndRangle sets how far it sweeps, up to 330 degrees. setState fills it to 330 and, when
 * true, spins it by advancing the start angle on every frame. onDraw invalidates itself, so
 * drawing repeats continuously. initPaint does its work only once, guarded by initialized.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.orange.maichong.R;
import com.orange.maichong.util.DensityUtil;

public class CircularProgressBar extends View {

    private boolean spinning = false;
    private int startAngle = 260;
    private int sweepAngle = 330;
    private boolean initialized = false;
    private int colorRes = R.color.blue;

    private Context context;

    private int measuredWidth;

    private int arcSize;
    private int topOffset;
    private RectF arcRect;

    private Paint paint;

    private int strokeWidth;
    private final int maxSweep = 330;

    public CircularProgressBar(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres the arc horizontally. Example: width 1080 and arcSize 90 shift it by 495 px.
        canvas.translate(measuredWidth / 2 - arcSize / 2, topOffset);
        // The colour is read on every draw, so a later setColorRes takes effect even though
        // initPaint does not run again.
        paint.setColor(getResources().getColor(colorRes));
        if (sweepAngle == 0) {
            canvas.drawArc(arcRect, 0, 0, false, paint);
        } else {
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
        }
        if (spinning) {
            // The start angle advances by the stroke width in pixels each frame. Example: 3 dp at
            // density 3 adds 9 degrees per frame.
            startAngle += strokeWidth;
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        initPaint();
    }

    private void initPaint() {
        if (!initialized) {
            strokeWidth = DensityUtil.toPixel(context, 3);
            // The sweep starts at 0, so the arc stays empty until setEndRangle or setState sets
            // it.
            sweepAngle = 0;
            spinning = false;
            arcSize = DensityUtil.toPixel(context, 30);
            topOffset = DensityUtil.toPixel(context, 4);
            arcRect = new RectF(0, 0, arcSize, arcSize);

            paint = new Paint();
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(getResources().getColor(colorRes));
            initialized = true;
        }
    }

    public void setState(boolean state) {
        if (!initialized) {
            initPaint();
        }
        spinning = state;
        sweepAngle = maxSweep;
        invalidate();
    }

    public boolean getState() {
        return this.spinning;
    }

    public void setColorRes(int resId, int bkgRes) {
        this.colorRes = resId;
        initPaint();
    }

    public void setEndRangle(float range) {
        // Values above 330 are clamped, and others are truncated. Example: 400 gives 330, and
        // 120.7 gives 120.
        if (range > maxSweep) {
            sweepAngle = maxSweep;
        } else {
            sweepAngle = (int) range;
        }
        invalidate();
    }

    public void resetArc() {
        sweepAngle = 0;
        startAngle = 260;
        spinning = false;
        invalidate();
    }

}
