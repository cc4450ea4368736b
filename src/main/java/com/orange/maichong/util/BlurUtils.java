package com.orange.maichong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Frosted-glass backgrounds: a blurred copy of what lies under a view.
 */
public class BlurUtils {

    private static final int SCALE = 8;
    private static final int RADIUS = 3;

    /**
     * Blurs the part of background that view covers (background being the drawing of the view's
     * parent area) and shows it in view: as the image of an ImageView, else as the background.
     * A null background or an unmeasured view leaves view as it is.
     */
    public static void blur(Bitmap background, View view, Context context) {
        int width = view.getMeasuredWidth() / SCALE;
        int height = view.getMeasuredHeight() / SCALE;
        if (background == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale(1f / SCALE, 1f / SCALE);
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(background, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        boxBlur(small, RADIUS);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(small);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), small));
        }
    }

    /**
     * Three box-blur passes in each direction, which come close to a gaussian blur.
     */
    static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            blurLines(pixels, buffer, w, h, 1, w, radius);
            blurLines(buffer, pixels, h, w, w, 1, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages each pixel with its radius neighbours along one direction: lines of length len,
     * step apart within a line, lineStep apart between lines. Edges repeat the border pixel.
     */
    private static void blurLines(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
        int size = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + Math.max(0, Math.min(len - 1, i)) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int leaving = in[base + Math.max(0, i - radius) * step];
                int entering = in[base + Math.min(len - 1, i + radius + 1) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
