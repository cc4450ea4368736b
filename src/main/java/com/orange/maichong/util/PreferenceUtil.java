package com.orange.maichong.util;

import android.content.Context;

/**
 * Small string settings of the new screens (reader mode and font size, login type, remembered
 * values), one preferences file; a key never set reads null.
 */
public class PreferenceUtil {

    private static final String XML_PREFERENCE = "preference";

    public static String get(Context context, String key) {
        return context.getSharedPreferences(XML_PREFERENCE, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(XML_PREFERENCE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
