/*
 * Draws a selection highlight. Each Rect from the bound ZailuBean is filled with a faint color and
 * extended down by offset, with a handle bitmap at the left of the first rect and at the right of
 * the last. onDraw also records a touch area around each handle, which hitTest reads along with
 * the rects to decide whether a touch belongs to the selection. scaleBitmaps must run before any
 * draw with rects present, since the scaled handles are null until then.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.orange.maichong.R;
import com.orange.maichong.bean.ZailuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制窄录
 */

public class ZhailuView extends View {

    /**
     * Starts empty so nothing is drawn before setData, which replaces this list reference.
     */
    private List<Rect> rects = new ArrayList<>();

    /**
     * Source handle images, decoded at construction and kept unscaled; scaleBitmaps derives the
     * drawn copies from them.
     */
    private Bitmap leftBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.zailu_left);
    private Bitmap rightBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.zailu_right);
    private Bitmap leftScaled;
    private Bitmap rightScaled;

    /**
     * Extra pixels added below each rect and above the handles; set by scaleBitmaps.
     */
    private int offset;

    private Paint linePaint;
    private Paint bitmapPaint;

    /**
     * Empty until the first onDraw with rects, so hitTest cannot match a handle before then.
     */
    private Rect leftHitRect;
    private Rect rightHitRect;
    /**
     * Set only when a handle is hit and cleared by any other hit test.
     */
    private Point untouchPoint;

    public ZhailuView(Context context) {
        super(context);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        linePaint.setColor(getResources().getColor(R.color.article_zhailb));
        // Alpha 52 of 255 keeps the fill about 20% opaque, overriding the color resource's own
        // alpha.
        linePaint.setAlpha(52);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        leftHitRect = new Rect();
        rightHitRect = new Rect();
    }

    /**
     * 点击区域判定
     *
     * @param event 点击事件
     * @return 如果处于边界判定区域或者选中区域内 true
     */
    public boolean hitTest(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Handles are checked before the selection rects, so a touch inside a handle area wins;
        // the stored point is taken from the opposite handle's area.
        if (leftHitRect.contains(x, y)) {
            untouchPoint = new Point();
            untouchPoint.set(rightHitRect.left + rightScaled.getWidth(), rightHitRect.top);
            return true;
        }
        if (rightHitRect.contains(x, y)) {
            untouchPoint = new Point();
            untouchPoint.set(leftHitRect.left + rightScaled.getWidth(), leftHitRect.top);
            return true;
        }
        untouchPoint = null;
        for (Rect rect : rects) {
            Rect selectRect = new Rect();
            // Each rect is tested shifted right by the scaled left-handle width; a rect from x 10
            // to 90 with a 12 px handle matches x from 22 up to, but not including, 102.
            selectRect.set(rect.left + leftScaled.getWidth(), rect.top, rect.right + leftScaled.getWidth(), rect.bottom);
            if (selectRect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    public void scaleBitmaps(int height, int offset) {
        this.offset = offset;
        // Both bitmaps use the left bitmap's scale, so the handles span height plus offset; height
        // 40, offset 8 and a 24 px tall source give a scale of 2.
        float scale = (height + offset) / (float) leftBitmap.getHeight();
        final Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        leftScaled = Bitmap.createBitmap(leftBitmap, 0, 0, leftBitmap.getWidth(), leftBitmap.getHeight(), matrix, true);
        rightScaled = Bitmap.createBitmap(rightBitmap, 0, 0, rightBitmap.getWidth(), rightBitmap.getHeight(), matrix, true);
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }

    public Point getUnTouchPoint() {
        return untouchPoint;
    }

    public void setData(ZailuBean data) {
        this.rects = data.getRectList();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < rects.size(); i++) {
            Rect r = rects.get(i);
            canvas.drawRect(r.left, r.top, r.right, r.bottom + offset, linePaint);
            if (i == 0) {
                // Handles are centered horizontally on the rect edge and drawn offset pixels above
                // the rect's top.
                canvas.drawBitmap(leftScaled, r.left - leftScaled.getWidth() / 2, r.top - offset, bitmapPaint);
                // The left handle area runs from one handle width before the rect's left edge to
                // five widths after it, over the rect's height only.
                leftHitRect.set(
                    r.left - leftScaled.getWidth(), r.top,
                    r.left + leftScaled.getWidth() * 5, r.bottom);
            }
            if (i == rects.size() - 1) {
                canvas.drawBitmap(rightScaled, r.right - leftScaled.getWidth() / 2, r.top - offset, bitmapPaint);
                // The right handle area runs from one width before the right edge to three widths
                // after it; with a single rect, both handles come from that rect.
                rightHitRect.set(
                    r.right - leftScaled.getWidth(), r.top,
                    r.right + leftScaled.getWidth() * 3, r.bottom);
            }
        }
    }
}
