/*
 * Static helpers that read screen metrics, convert between px, dp and sp, fetch telephony
 * identifiers and look up the status bar height. Most of them catch any exception, print it and
 * return 0 or null instead of throwing. sp2px does not catch.
 */
package editor;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class DeviceUtil {


	/**
	 * 获取设备宽度（px）
	 */
	public static int getDeviceWidth(Context context) {
		int deviceWidth = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			deviceWidth = dm.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceWidth;
	}


	/**
	 * 获取设备高度（px）
	 */
	public static int getDeviceHeigth(Context context) {
		int deviceHeight = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			deviceHeight = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceHeight;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dp(Context context, int pxValue) {
		int scale = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			float density = dm.density;
			// Adding 0.5 before truncating rounds to the nearest value. For example, 75 px at
			// density 2.0 gives 37.5 + 0.5 = 38 dp.
			scale = (int) (pxValue / density + 0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scale;
	}

	/**
	 * 将sp值转换为px值
	 */
	public static int sp2px(Context context, int spValue) {
		// Uses scaledDensity, which follows the user's font size setting. There is no try block,
		// so a failure here propagates to the caller.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp(缩放像素) 的单位 转成为 px(像素)
	 */
	public static int dp2px(Context context, int dpValue) {
		int scale = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			float density = dm.density;
			// For example, 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which truncates to 15 px.
			scale = (int) (dpValue * density + 0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scale;
	}

	/**
	 * 获取手机的IMSI号
	 */
	public static String getImsi(Context context) {
		String imsi = null;
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure while getting the service or the id leaves the result null.
			imsi = mTelephonyMgr.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imsi;
	}

	/**
	 * 获取手机IMEI号
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	/**
	 * 通过反射读取系统内部的状态栏高度资源
	 */
	public static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int statusBarId = 0, statusBarHeight = 0;
		try {
			// Reads the integer id of the internal status_bar_height dimension through reflection,
			// then resolves it to pixels. If the class or field cannot be found, 0 is returned.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			statusBarId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(statusBarId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}


}
