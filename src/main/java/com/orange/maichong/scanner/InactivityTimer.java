/*
 * Posts the Activity's finish on the main looper after 300000 ms; each call to onActivity removes
 * the pending finish and posts it again, so the count restarts.
 */
package com.orange.maichong.scanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes in front without a scan.
 */
final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    InactivityTimer(Activity activity) {
        finish = activity::finish;
        // Counting starts at construction.
        onActivity();
    }

    void onActivity() {
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    void onPause() {
        // While paused no finish is pending, and onResume starts a full five minutes again.
        handler.removeCallbacks(finish);
    }

    void onResume() {
        onActivity();
    }

    void shutdown() {
        handler.removeCallbacks(finish);
    }
}
