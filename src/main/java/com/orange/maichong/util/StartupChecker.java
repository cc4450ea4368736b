package com.orange.maichong.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.orange.maichong.R;
import com.umeng.onlineconfig.OnlineConfigAgent;

import utils.ToastUtil;

/**
 * The new-version check: umeng online config's "v4_versionCode" names the latest version.
 */
public class StartupChecker {

    /**
     * Offers the update when a newer version than this one is out. manual (the user asked) also
     * reports when there is none.
     */
    public static void check(final Activity activity, boolean manual) {
        if (isNewer(OnlineConfigAgent.getInstance().getConfigParams(activity, "v4_versionCode"), versionCode(activity))) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.update_found)
                    .setPositiveButton(R.string.update_now, (dialog, which) -> IntentUtils.openLink(activity,
                            "market://details?id=" + activity.getPackageName()))
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        } else if (manual) {
            ToastUtil.getToastSuccess(activity.getString(R.string.update_none), activity);
        }
    }

    /**
     * True when latest is a version code above current; "" or text that is not a number is not.
     */
    static boolean isNewer(String latest, int current) {
        try {
            return Integer.parseInt(latest.trim()) > current;
        } catch (Exception e) {
            return false;
        }
    }

    private static int versionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
