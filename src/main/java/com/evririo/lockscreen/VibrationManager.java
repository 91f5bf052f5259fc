/*
 * Holds one process-wide vibration switch: initialize creates the single instance from the
 * application context and sets the flag, later calls only update the flag, and vibrate does
 * nothing while the flag is false.
 */
package com.evririo.lockscreen;

import android.content.Context;
import android.os.Vibrator;

public class VibrationManager {

    private static VibrationManager instance = null;

    private boolean enabled = false;
    private Vibrator vibrator;

	private VibrationManager(Context context) {
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

    /**
     * Throws instead of creating the instance lazily, because creation needs a Context; initialize
     * must run first.
     */
    public synchronized static VibrationManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Initialize VibrationManager before using this method");
        }
        return instance;
    }

    public synchronized static void initialize(Context context, boolean isEnabled) {
        if (instance == null) {
            instance = new VibrationManager(context.getApplicationContext());
        }
        instance.setVibrationEnabled(isEnabled);
    }

    public synchronized void setVibrationEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public synchronized void vibrate(long milliseconds) {
        if (this.enabled) {
            vibrator.vibrate(milliseconds);
        }
    }

}
