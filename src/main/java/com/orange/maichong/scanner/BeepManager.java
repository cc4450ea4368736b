/*
 * Holds a ToneGenerator only while the ringer is in normal mode. updatePrefs creates or releases
 * it, and playBeepSoundAndVibrate beeps only while one is held. The methods are synchronized, so a
 * beep never runs on a generator that is being released.
 */
package com.orange.maichong.scanner;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * The beep and short vibration of a successful scan; no beep while the phone is silenced.
 */
final class BeepManager {

    private static final int BEEP_MS = 150;
    private static final long VIBRATE_MS = 200L;

    private final Activity activity;
    private ToneGenerator tone;

    BeepManager(Activity activity) {
        this.activity = activity;
    }

    synchronized void updatePrefs() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode and silent mode both count as silent.
        boolean silent = audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
        if (silent) {
            close();
        } else if (tone == null) {
            // Created once and kept, so repeated calls in normal mode reuse the same generator.
            tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
    }

    synchronized void playBeepSoundAndVibrate() {
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        }
        ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_MS);
    }

    synchronized void close() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
