package com.orange.maichong.widget;

/**
 * Holds one action that waits for the result of another screen (a sign-in: result code 26). The
 * base activities call notifyResult when that result comes back; the action runs once and is
 * dropped.
 */
public class ResultNotifier {

    private static Runnable pending;

    /**
     * Sets the action to run on the next notifyResult, in place of any earlier one.
     */
    public static void setPending(Runnable action) {
        pending = action;
    }

    public static boolean hasPending() {
        return pending != null;
    }

    public static void notifyResult() {
        Runnable action = pending;
        pending = null;
        if (action != null) {
            action.run();
        }
    }
}
