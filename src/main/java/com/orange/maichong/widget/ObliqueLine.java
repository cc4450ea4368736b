/*
 * View that draws one diagonal line in color1, 3 pixels wide, from its bottom-left corner to its
 * top-right corner.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.orange.maichong.R;

public class ObliqueLine extends View {
    private int width, height;
    private Paint paint;

    public ObliqueLine(Context context) {
        super(context);
        initPaint();
    }

    public ObliqueLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ObliqueLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored on each measure so onDraw spans the full measured box. A 100 by 40 view gets a
        // line from (0, 40) to (100, 0).
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color1));
        paint.setStrokeWidth(3f);
    }

    public void setColor(String color) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, height, width, 0, paint);     //画直线

    }
}
