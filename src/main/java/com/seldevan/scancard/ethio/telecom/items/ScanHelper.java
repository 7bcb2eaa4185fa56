package com.seldevan.scancard.ethio.telecom.items;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * Plays a short beep when a code is found, following the Beep switch of the settings screen.
 */
public class ScanHelper {
    private static final String TAG = ScanHelper.class.getSimpleName();
    private static final String BEEP_KEY = "preferences_play_beep";

    private final PreferenceStore preferenceStore;
    private ToneGenerator toneGenerator;

    public ScanHelper(Activity activity) {
        preferenceStore = new PreferenceStore(activity);
    }

    // Reads the switch and readies the beep when it is on
    public void prepare() {
        update();
    }

    // The switch may have changed while the user was in settings
    public void resume() {
        update();
    }

    public void pause() {
        releaseTone();
    }

    public void onCodeDetected() {
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }

    private void update() {
        if (preferenceStore.getBoolean(BEEP_KEY, true)) {
            if (toneGenerator == null) {
                try {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                } catch (RuntimeException e) {
                    // No audio available; stay silent
                    Log.w(TAG, "Could not create the beep", e);
                    toneGenerator = null;
                }
            }
        } else {
            releaseTone();
        }
    }

    private void releaseTone() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
