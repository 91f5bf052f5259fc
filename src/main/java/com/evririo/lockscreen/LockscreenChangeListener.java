/*
 * Commits the preference through the activity, reports the new checked value as a clock-widget
 * change, and accepts the change.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

class LockscreenChangeListener implements Preference.OnPreferenceChangeListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    LockscreenChangeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast needs a Boolean newValue; another type throws before anything is committed or
        // reported.
        boolean isChecked = ((Boolean) newValue).booleanValue();

        activity.commitUserPreference(preference);
        activity.statistics.reportClockWidgetChanged(isChecked);

        return true;
    }
}
