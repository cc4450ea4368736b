/*
 * Screen metrics, unit conversions and telephony identifiers, all through static methods that read
 * from a passed Context. Width and height are cached in public statics on the first successful
 * read. getHeight builds on that cached height, subtracting the status bar height found by
 * reflection and a further amount when MeizuUtil.hasSmartBar is set. Most methods catch
 * exceptions, print them and return 0 or null.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceUtil {

    /**
     * Zero means not yet read; once set, later calls return the cached value even if the display
     * metrics change, for example after rotation.
     */
    public static int DEVICE_WIDTH = 0;
    public static int DEVICE_HEIGHT = 0;

    /**
     * Usable height is the cached device height minus the status bar height; if the status bar
     * lookup fails it subtracts 0.
     */
    public static int getHeight(Activity context) {
        int height =  DeviceUtil.getDeviceHeight(context); // 屏幕高度
        height = height - getStatusBarHeight(context);
         // The deduction goes through px2dp, so it depends on density: at density 3.0 it is
         // (int)(120 / 3.0 + 0.5) = 40.
         if (MeizuUtil.hasSmartBar) {
            height = height - px2dp(context, 120);
        }
        return height;
    }


    public static int getDeviceWidth(Context context) {
        try {
            if (DEVICE_WIDTH != 0) {
                return DEVICE_WIDTH;
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            DEVICE_WIDTH = dm.widthPixels;
            return DEVICE_WIDTH;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int getDeviceHeight(Context context) {
        try {
            if (DEVICE_HEIGHT == 0) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                DEVICE_HEIGHT = dm.heightPixels;
            }
            return DEVICE_HEIGHT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: 75 px at density 2.0 gives 37.5 + 0.5 =
     * 38.
     */
    public static int px2dp(Context context, int pxValue) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float density = dm.density;
            return (int) (pxValue / density + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Has no try, unlike its neighbours, so a null context throws to the caller; it uses
     * scaledDensity so the user font scale applies.
     */
    public static int sp2px(Context context, int spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Inverse of px2dp with the same rounding: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, cast to
     * 15.
     */
    public static int dp2px(Context context, int dpValue) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float density = dm.density;
            return (int) (dpValue * density + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null if obtaining the service or reading the identifier throws; the same holds for
     * getImei.
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager phoneManger=(TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
            return phoneManger.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager phoneManger=(TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
            return  phoneManger.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the status_bar_height id by reflection on the internal R$dimen class, creating an
     * instance only to pass to Field.get, then resolves that id to pixels. Any failure is printed
     * and yields 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            int cStatusBarHeight = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(cStatusBarHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
