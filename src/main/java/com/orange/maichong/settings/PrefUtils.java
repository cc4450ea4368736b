package com.orange.maichong.settings;

import android.content.Context;

import com.orange.maichong.util.PreferenceUtil;

/**
 * One-time hints (guide masks, dots) by key: shown until markShown is called for that key.
 */
public class PrefUtils {

    public static boolean isFirstTime(Context context, String key) {
        return PreferenceUtil.get(context, key) == null;
    }

    public static void markShown(Context context, String key) {
        PreferenceUtil.put(context, key, "shown");
    }
}
