/*
 * Reports the new checked value as a vibration change and applies it to the shared
 * VibrationManager, then accepts the change.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

class VibrationChangeListener implements Preference.OnPreferenceChangeListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    VibrationChangeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceChange(Preference preference,
            Object newValue) {
        boolean isChecked = ((Boolean) newValue).booleanValue();
        activity.statistics.reportVibrationChanged(isChecked);
        // getInstance throws IllegalStateException if VibrationManager.initialize has not run yet;
        // the report above has already been sent by then.
        VibrationManager.getInstance().setVibrationEnabled((Boolean) newValue);

        return true;
    }
}
