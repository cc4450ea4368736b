package com.orange.maichong.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.orange.maichong.R;
import com.orange.maichong.settings.UserSession;

/**
 * "Log in, then continue": the LoginLayout panel in a dialog over the screen. After a successful
 * login the dialog closes and the given action runs once. A third-party login reports through
 * LoginLayout's callback; the phone login page answers the screen with result code 26, which the
 * base activities hand to ResultNotifier.
 */
public class LoginDialog {

    private static Dialog dialog;

    public static void show(Activity activity, Runnable onLogin) {
        // A prompt kept from another screen is forgotten (it went with that screen); this
        // screen's own is replaced.
        if (dialog != null && dialog.getOwnerActivity() != activity) {
            dialog = null;
        }
        dismiss();
        final Dialog shown = new Dialog(activity, R.style.DialogStyle);
        Runnable loggedIn = new Runnable() {
            @Override
            public void run() {
                // Only while this dialog is the one showing: a dismissed prompt runs nothing.
                if (dialog != shown) {
                    return;
                }
                // A login page left without logging in answers too: wait for the next answer.
                if (!UserSession.isLogin()) {
                    ResultNotifier.setPending(this);
                    return;
                }
                dismiss();
                if (onLogin != null) {
                    onLogin.run();
                }
            }
        };
        LoginLayout.setLoginCallback(activity, loggedIn);
        ResultNotifier.setPending(loggedIn);
        shown.setContentView(new LoginLayout(activity));
        shown.setOnDismissListener(d -> {
            if (dialog == shown) {
                dialog = null;
            }
        });
        Window window = shown.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        dialog = shown;
        shown.show();
    }

    /**
     * Runs action now when a user is logged in, else shows the dialog and runs it after the login.
     */
    public static void whenLoggedIn(Activity activity, Runnable action) {
        if (UserSession.isLogin()) {
            action.run();
        } else {
            show(activity, action);
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            Dialog showing = dialog;
            dialog = null;
            showing.dismiss();
        }
    }
}
