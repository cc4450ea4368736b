/*
 * Tracks the last dialog shown through here in a static field, so that showing another one closes
 * it first.
 */
package soldador;

import android.app.Activity;

/**
 * Shows one dim dialog at a time.
 */
public class SkipUtils {

    private static BaseDimDialog dialog;

    public static void showDialog(Activity activity, BaseDimDialog dimDialog, DimFactory factory) {
        dismissDialog();
        if (activity.isFinishing()) {
            return;
        }
        // Set before show, because onCreate reads its settings from the factory.
        dimDialog.factory = factory;
        dialog = dimDialog;
        dimDialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
