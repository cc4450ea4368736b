package com.orange.maichong.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.orange.maichong.R;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.settings.ThemeUtils;

/**
 * Per-screen setup: the screen joins the record of open screens IntentUtils keeps, and its
 * status bar takes the current theme.
 */
public class ActivityHelper {

    /**
     * Called by the base screens in onCreate: records the screen and paints its status bar.
     */
    public static void init(Activity activity) {
        IntentUtils.track(activity);
        refreshTheme(activity);
    }

    /**
     * Night theme: dark bar with light icons; day theme: white bar with dark icons.
     */
    public static void refreshTheme(Activity activity) {
        if (Theme.DARK.equals(ThemeUtils.getTheme(activity))) {
            setStatusBarColor(activity, R.color.theme_primary_dark);
            setStatusBarTextLight(activity);
        } else {
            setStatusBarColor(activity, R.color.white);
            setStatusBarTextDark(activity);
        }
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /**
     * Dark status bar icons, for a light bar (Android 6 and later).
     */
    public static void setStatusBarTextDark(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static void setStatusBarTextLight(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
