/*
 * Draws count filled circles in defaultColor, 4 radii apart centre to centre, then draws the
 * circle at curIndex again in lightColor. set configures the dots and requests a layout, onMeasure
 * sizes the view from count and radius, and setCurIndex only redraws.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class DotView extends View {

    private int radius = 5;
    private int count;
    private int defaultColor;
    private int lightColor;
    private int curIndex;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotView(Context context) {
        super(context);
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 1.5 gives (int)(7.5 + 0.5) = 8.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * radius comes in dp and is stored in px. onMeasure, run after requestLayout, then sets the
     * size from the stored px value.
     */
    public void set(int count,int defaultColor,int lightColor,int radius,int strokeWidth){
        this.radius = dpToPx(radius);
        this.count = count;
        this.defaultColor = defaultColor;
        this.lightColor = lightColor;
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        setMeasuredDimension(count * radius * 2, radius * 2);
        requestLayout();
    }
    /**
     * postInvalidate lets this be called from a non-UI thread.
     */
    public void setCurIndex(int index){
        this.curIndex = index;
        postInvalidate();
    }

    /**
     * Unlike set, this takes the radius already in pixels.
     */
    public void setRadius(int radius){
        this.radius = radius;
        setMeasuredDimension(count * radius * 2, radius * 2);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(count==0)return;
        // Moves the origin so the first centre sits at (radius, radius); with radius 10 and count
        // 3 the centres are at x = 10, 50 and 90.
        canvas.translate(radius,radius);
        paint.setColor(defaultColor);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(radius*i*4,0,radius,paint);
        }
        paint.setColor(lightColor);
        canvas.drawCircle(curIndex*radius*4,0,radius,paint);



    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints: width is 4 radii per dot and height 3 radii, so radius
        // 10 and count 3 give 120 × 30px.
        setMeasuredDimension(count * 2 * radius * 2, radius * 3);
    }
}
