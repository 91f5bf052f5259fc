package com.evririo.lockscreen;

import android.preference.Preference;

class LocationChangeListener implements Preference.OnPreferenceChangeListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    LocationChangeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceChange(Preference preference,
            Object newValue) {
        boolean isChecked = ((Boolean) newValue).booleanValue();
        activity.statistics.reportMuteSliderChanged(isChecked);

        // Hiding the mute slider is vetoed when the current theme needs it; returning false keeps
        // the old value. The change is reported before this check, even when it is rejected.
        if (!isChecked && !LockscreenApp.getLightTheme().hasRequiredDrawables(false)) {
            activity.showUnsupportedThemeDialog();

            return false;
        }

        return true;
    }
}
