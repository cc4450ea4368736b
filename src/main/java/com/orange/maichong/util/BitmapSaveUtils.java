package com.orange.maichong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import utils.FileUtil;

/**
 * Scaling bitmaps and writing them to files.
 */
public class BitmapSaveUtils {

    /**
     * Writes the bitmap as a JPEG to path, creating its folder. A failed write is only logged.
     */
    public static void save(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to the image file FileUtil.getImgPath gives for key, where readers of
     * that key look for it.
     */
    public static void saveBitmap(Bitmap bitmap, String key) {
        save(bitmap, FileUtil.getImgPath(key));
    }

    /**
     * The bitmap scaled to the given width, or, when width is 0, to the given height, keeping
     * its proportions.
     */
    public static Bitmap scale(Bitmap bitmap, double width, double height) {
        double factor = width != 0 ? width / bitmap.getWidth() : height / bitmap.getHeight();
        int w = Math.max(1, (int) Math.round(bitmap.getWidth() * factor));
        int h = Math.max(1, (int) Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * A drawable resource decoded at width by height pixels.
     */
    public static Bitmap decodeScaledBitmap(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
