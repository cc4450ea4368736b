// Stand-in for LeanCloud's AVAnalytics (com.avos.avoscloud, not served): analytics record nothing.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

/**
 * Each method is empty, whereas LeanCloud's AVAnalytics records and reports usage.
 */
public class AVAnalytics {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onFragmentStart(String pageName) {
    }

    public static void onFragmentEnd(String pageName) {
    }

    public static void setAppChannel(String channel) {
    }

    public static void enableCrashReport(Context context, boolean enable) {
    }
}
