/*
 * When the launcher toggle changes, reports the new checked value and starts the home-button
 * wizard with it, then accepts the change.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

import com.evririo.lockscreen.launcher.HomeButtonWizardManager;

class LauncherChangeListener implements Preference.OnPreferenceChangeListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;
    /** Referenced launcher manager. */
    final HomeButtonWizardManager launcher;

    LauncherChangeListener(PreferencesActivity activity, HomeButtonWizardManager launcher) {
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean, as sent by a checkbox or toggle preference; another type
        // throws ClassCastException, and null throws NullPointerException on unboxing.
        boolean isChecked = ((Boolean) newValue).booleanValue();
        activity.statistics.reportLauncherChanged(isChecked);
        launcher.start(activity, isChecked);
        return true;
    }
}
