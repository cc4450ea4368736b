/*
 * Static helpers that read the context's display metrics to report screen size in pixels and
 * convert between px, dp and sp, read subscriber and device identifiers from the telephony
 * service, and look up the status bar height. Every method except sp2px catches any exception,
 * prints its stack trace and returns its starting value, 0 or null.
 */
package com.brivovo.webviewmarker;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class DeviceUtil {
	public static int getDeviceWidth(Context context) {
		int curWidth = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			curWidth = dm.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curWidth;
	}

	public static int getDeviceHeigth(Context context) {
		int curHeigth = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			curHeigth = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curHeigth;
	}

	public static int px2dp(Context context, int px) {
		int dp = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Adding 0.5 before the int cast rounds non-negative results to the nearest dp; e.g.
			// 91 px at density 2.0 gives 45.5 + 0.5 = 46.
			dp = (int) ((px / dm.density) + 0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dp;
	}

	public static int sp2px(Context conetxt, int spValue) {
		// scaledDensity follows the user's font size setting; there is no catch, so a failure
		// reaches the caller. E.g. 14 sp at 3.0 gives 42.5, cast to 42.
		final float fontScale = conetxt.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int dp2px(Context context, int dp) {
		int px = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			px = (int) (dp * dm.density + 0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return px;
	}

	public static String getImsi(final Context context) {
		String imsi = null;
		try {
			final TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a SecurityException when phone-state permission is missing,
			// leaves the result null.
			imsi = mTelephonyMgr.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imsi;
	}

	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			// The status bar height is only exposed through the internal dimen resources
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			// The static field holds an int resource id, which is resolved to a pixel size for
			// this context; any failure along the way leaves 0.
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
}
