/*
 * Shows the launcher chooser through the wizard manager when the preference is clicked, then
 * reports the click.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

import com.evririo.lockscreen.launcher.HomeButtonWizardManager;

class LauncherSettingsClickListener implements Preference.OnPreferenceClickListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;
    /** Referenced launcher manager. */
    final HomeButtonWizardManager launcher;

    LauncherSettingsClickListener(PreferencesActivity activity, HomeButtonWizardManager launcher) {
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override public boolean onPreferenceClick(Preference preference) {

        // The chooser is shown before the click is reported, so if showChooser throws, no
        // statistic is recorded.
        launcher.showChooser(activity);
        activity.statistics.reportLauncherSettingsClicked();

        return true;
    }
}
