/*
 * Draws the barcode-scanner overlay on top of the camera preview, using the framing rectangle that
 * the CameraManager reports. Each onDraw darkens everything outside that rectangle. It then either
 * shows a frozen result bitmap inside it, or draws the corner marks, a laser line that moves down,
 * and the candidate points gathered through addPossibleResultPoint. While no result bitmap is set,
 * every draw posts a delayed invalidate of the framing rectangle only, so the overlay keeps
 * animating. The point list is shared with addPossibleResultPoint and guarded by locking the list
 * object, and onDraw swaps in a fresh list on each draw.
 */
package com.orange.maichong.scanner.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.orange.maichong.R;
import com.orange.maichong.scanner.camera.CameraManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ViewfinderView extends View {

    // Delay between redraws of the scanning frame
    private static final long REFRESH_DELAY_MS = 10;

    /**
     * Full alpha for the current candidate points; half of it (127) is used for the points kept
     * from the previous draw.
     */
    private static final int OPAQUE_ALPHA = 0xFF;

    /**
     * Pixels the laser moves down on each draw; with REFRESH_DELAY_MS this sets the sweep speed.
     */
    private static final int LASER_STEP = 10;
    /**
     * These are static, so every instance shares them and the density of the most recently
     * constructed view sets them.
     */
    private static int laserInset;
    private static int laserHeight;

    private final int maskColor;
    private final int resultColor;
    private final int pointColor;

    /**
     * Once the list grows past this, addPossibleResultPoint keeps only the newest half.
     */
    private static final int MAX_POSSIBLE_POINTS = 20;

    // These elements need initialization
    private CameraManager cameraManager;
    private Paint paint;
    // 取景框四角边偏差
    private int cornerOffset;
    private Bitmap resultBitmap;

    /**
     * Points added since the last draw, with coordinates relative to the framing rect's top-left
     * corner; onDraw replaces this list with a new one each time it draws them.
     */
    private List<ResultPoint> possiblePoints;
    /**
     * laserY is the top of the laser strip; laserBottom is the framing rect bottom captured on the
     * first laser draw and used as the wrap limit.
     */
    private int laserY;
    private int laserBottom;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Zero dp, so the corner bitmaps sit flush with the frame edges.
        cornerOffset = dpToPx(context, 0);
        laserInset = dpToPx(context, 20);
        laserHeight = dpToPx(context, 3);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        pointColor = resources.getColor(R.color.possible_result_points);
        // 所有疑似二维码标志点.
        possiblePoints = new ArrayList<>(5);
        lastPossiblePoints = null;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until a camera manager with a framing rect is available; the redraw
        // loop is not started either, so a later invalidate is needed.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        drawMask(canvas, frame);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            // Scaled to fill the framing rect at alpha 160; no delayed invalidate is posted in
            // this branch, so the laser animation stops while a result is shown.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            // 取景框
            drawCorners(canvas, frame);
            // 扫描线
            drawLaser(canvas, frame);

            // Local copies are taken so that the swap below does not change which lists this draw
            // paints.
            List<ResultPoint> currentPossible = possiblePoints;
            Collection<ResultPoint> currentLast = lastPossiblePoints;

            if (currentPossible.isEmpty()) {
                lastPossiblePoints = null;
            } else {
                // A fresh list takes new points, and the batch just drawn becomes the faded "last"
                // set for the next draw; each batch is therefore shown twice, first opaque at
                // radius 6 and then at half alpha and radius 3.
                possiblePoints = new ArrayList<>(5);
                lastPossiblePoints = currentPossible;
                paint.setAlpha(OPAQUE_ALPHA);
                paint.setColor(pointColor);
                // Locks the same list object that addPossibleResultPoint locks, so no point is
                // added while the list is being iterated.
                synchronized (currentPossible) {
                    for (ResultPoint point : currentPossible) {
                        canvas.drawCircle((frame.left + point.getX()), (frame.top + point.getY()), 6.0f, paint);
                    }
                }
            }
            if (currentLast != null) {
                paint.setAlpha(OPAQUE_ALPHA / 2);
                paint.setColor(pointColor);
                synchronized (currentLast) {
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle((frame.left + point.getX()), (frame.top + point.getY()), 3.0f, paint);
                    }
                }
            }
            // 只刷新扫描框的内容，其他地方不刷新
            postInvalidateDelayed(REFRESH_DELAY_MS,
                    frame.left, frame.top,
                    frame.right, frame.bottom);
        }

    }

    /**
     * Used to capture the start position and bottom limit from the first framing rect seen.
     */
    boolean laserFirstFrame = true;

    private void drawLaser(Canvas canvas, Rect frame) {
        if (laserFirstFrame) {
            laserFirstFrame = false;
            laserY = frame.top;
            laserBottom = frame.bottom;
        }
        // Example: with the frame from 100 to 400, laserY goes 110, 120, … 390, then reaches 400
        // and jumps back to 100.
        laserY += LASER_STEP;
        if (laserY >= laserBottom) {
            laserY = frame.top;
        }
        Rect to = new Rect();
        // The strip is inset laserInset pixels from each side and is laserHeight pixels tall, and
        // the laser bitmap is stretched to fill it.
        to.left = frame.left + laserInset;
        to.right = frame.right - laserInset;
        to.top = laserY;
        to.bottom = laserY + laserHeight;

        Bitmap laserBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.scan_laser)).getBitmap();

        canvas.drawBitmap(laserBitmap, null, to, paint);
    }

    /**
     * 绘制扫描剩余部分
     *
     * @param canvas 画布
     * @param frame  屏幕显示区域
     */
    private void drawMask(Canvas canvas, Rect frame) {

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        paint.setColor(getResources().getColor(R.color.black));
        paint.setAlpha(100);

        // Four bands cover the canvas outside the frame: full width above it, left and right
        // beside it down to bottom+1, and full width below bottom+1.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
    }

    private void drawCorners(Canvas canvas, Rect frame) {
        paint.setColor(Color.WHITE);
        paint.setAlpha(OPAQUE_ALPHA);
        Resources stdRes = getResources();
        Bitmap scanCornerTopLeftBitmap = BitmapFactory.decodeResource(stdRes, R.mipmap.scan_corner_top_left);
        Bitmap scanCornerTopRightBitmap = BitmapFactory.decodeResource(stdRes, R.mipmap.scan_corner_top_right);
        Bitmap scanCornerBottomLeftBitmap = BitmapFactory.decodeResource(stdRes, R.mipmap.scan_corner_bottom_left);
        Bitmap scanCornerBottomRightBitmap = BitmapFactory.decodeResource(stdRes, R.mipmap.scan_corner_bottom_right);

        canvas.drawBitmap(scanCornerTopLeftBitmap, frame.left + cornerOffset, frame.top + cornerOffset, paint);
        canvas.drawBitmap(scanCornerTopRightBitmap,
                frame.right - cornerOffset - scanCornerTopRightBitmap.getWidth(), frame.top + cornerOffset, paint);
        // The bottom corners are placed against the frame's bottom edge minus their own height,
        // then shifted 2 px lower.
        canvas.drawBitmap(scanCornerBottomLeftBitmap,
                frame.left + cornerOffset, frame.bottom - cornerOffset - scanCornerBottomLeftBitmap.getHeight() + 2, paint);
        canvas.drawBitmap(scanCornerBottomRightBitmap,
                frame.right - cornerOffset - scanCornerBottomRightBitmap.getWidth(),
                frame.bottom - cornerOffset - scanCornerBottomRightBitmap.getHeight() + 2, paint);

        // The four corner bitmaps are decoded fresh on every draw and are only needed for this
        // draw, so their memory is released at once.
        scanCornerTopLeftBitmap.recycle();
        scanCornerTopRightBitmap.recycle();
        scanCornerBottomLeftBitmap.recycle();
        scanCornerBottomRightBitmap.recycle();
    }

    public void clearResultBitmap() {
        // The field is cleared before the recycle, so a later draw finds null instead of a
        // recycled bitmap; the invalidate then restarts the animated overlay.
        Bitmap baseResultBitmap = resultBitmap;
        resultBitmap = null;
        if (baseResultBitmap != null)
            baseResultBitmap.recycle();
        invalidate();
    }

    public void setResultBitmap(Bitmap bitmap) {
        this.resultBitmap = bitmap;
        invalidate();
    }

    private List<ResultPoint> lastPossiblePoints;

    /**
     * Adds one candidate point for the next draw, locking the current list while it changes.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possiblePoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            if (size > MAX_POSSIBLE_POINTS) {
                // trim it
                points.subList(0, size - MAX_POSSIBLE_POINTS / 2).clear();
            }
        }
    }

    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; for example, 3 dp at density 2.0 gives 6.5 and then 6, and
        // 20 dp at density 1.5 gives 30.
        return (int) (dp * scale + 0.5f);
    }

}
