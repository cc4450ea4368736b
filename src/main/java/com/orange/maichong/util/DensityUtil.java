package com.orange.maichong.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Screen sizes, dp to pixels, the status bar and the reader's top-bar values.
 */
public class DensityUtil {

    /**
     * Set by init; 0 until then.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;

    /**
     * Stores the screen size and status bar height of this context's display.
     */
    public static void init(Context context) {
        screenWidth = getScreenWidth(context);
        screenHeight = getScreenHeight(context);
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * dp to whole pixels, rounded: 10 dp at density 1.5 gives 15.
     */
    public static int toPixel(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * The screen height below the status bar.
     */
    public static int getWindowHeight(Context context) {
        return getScreenHeight(context) - getStatusBarHeight(context);
    }

    /**
     * The system's status bar height, 0 where it defines none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The carrier name the reader shows in its top bar, "" without one.
     */
    public static String getStatusText(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephony == null ? null : telephony.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The brightness in percent: the window's own setting when the screen has one, else the
     * system setting (0 to 255).
     */
    public static int getBrightness(Activity activity) {
        float window = activity.getWindow().getAttributes().screenBrightness;
        if (window >= 0) {
            return Math.round(window * 100);
        }
        int system = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        return system * 100 / 255;
    }
}
