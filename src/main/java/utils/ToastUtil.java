/*
 * Shows custom Android toasts: error and success variants inflate a layout from the caller's
 * Activity and set its text, and another shows a single image. Two helpers fill a fixed network
 * error message or an upload tip. Each Toast is built on the context stored by init, so init must
 * run before any toast is shown, while each layout comes from the Context passed with the call.
 */
package utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.garlalor.R;

public class ToastUtil {
    /**
     * Context given to every Toast constructor. It is set once through init and shared by all
     * methods.
     */
    private static Context context;

    public static void init(Context c) {
        context = c;
    }

    public static void getToastError(String value, Context c) {
        if (c != null) {
            try {
                // The cast requires an Activity. Any other Context throws ClassCastException,
                // which the catch below prints, and no toast appears.
                Activity aty = (Activity) c;
                Toast t = new Toast(context);
                // Inflated with a null root, which the lint suppression covers, and the view is
                // then handed to the Toast as its content.
                @SuppressLint("InflateParams") View v = aty.getLayoutInflater().inflate(R.layout.toast_err_layout, null, false);
                t.setView(v);
                TextView textView = (TextView) v.findViewById(R.id.tv_toast);
                textView.setText(value);
                // CENTER ORed with itself is just CENTER, and zero offsets keep the toast in the
                // middle of the screen.
                t.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
                t.setDuration(Toast.LENGTH_SHORT);
                t.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void getToastSuccess(String value, Context c) {
        if (c != null) {
            try {
                Activity aty = (Activity) c;
                // Same steps as the error toast; only the layout differs.
                Toast t = new Toast(context);
                @SuppressLint("InflateParams") View v = aty.getLayoutInflater().inflate(R.layout.toast_seccess_layout, null, false);
                t.setView(v);
                TextView textView = (TextView) v.findViewById(R.id.tv_toast);
                textView.setText(value);
                t.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
                t.setDuration(Toast.LENGTH_SHORT);
                t.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void getToastPraise(Activity c) {
        if (c != null) {
            try {
                Toast t = new Toast(context);
                // The image view uses the Activity passed in, while the toast itself uses the
                // stored context.
                ImageView v = new ImageView(c);
                v.setImageResource(R.mipmap.praise_animation);
                t.setView(v);
                t.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
                t.setDuration(Toast.LENGTH_SHORT);
                t.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The error toast shown when a request fails.
     */
    public static void showError(Context c) {
        getToastError("网络连接错误", c);
    }

    /**
     * Fills the main screen's upload tip: type "1" is an article published in the background,
     * any other type an upload that failed and stays in the drafts. The tip keeps the draft's
     * unique id as its tag.
     */
    public static void showUploadTip(String type, String draftId, Activity activity, TextView tip) {
        // A null type fails the equals check and shows the failed-upload text.
        tip.setText(activity.getString("1".equals(type) ? R.string.upload_tip_published : R.string.upload_tip_failed));
        tip.setTag(draftId);
    }
}
