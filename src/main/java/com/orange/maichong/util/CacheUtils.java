package com.orange.maichong.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * Text kept between runs under a key (server answers shown before the next refresh, small
 * flags), one file per key in the app's cache folder, so clearing the cache drops it too.
 */
public class CacheUtils {

    private static File folder;

    public static void init(Context context) {
        folder = new File(context.getCacheDir(), "text");
        folder.mkdirs();
    }

    /**
     * The text stored under key, or null when there is none.
     */
    public static String get(String key) {
        File file = new File(folder, CacheKeys.of(key));
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores value under key, replacing what was there; null removes the key.
     */
    public static void put(String key, String value) {
        File file = new File(folder, CacheKeys.of(key));
        if (value == null) {
            file.delete();
            return;
        }
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The size of the app's caches (internal and external), such as "2.5M" or "0M".
     */
    public static String getCacheSize(Context context) {
        long bytes = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return new DecimalFormat("0.#").format(bytes / 1024.0 / 1024.0) + "M";
    }

    /**
     * Deletes everything in the app's caches, the stored texts included.
     */
    public static void clearCache(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            clear(child);
            child.delete();
        }
    }
}
