package com.evririo.lockscreen;

import android.preference.Preference;

import com.evririo.lockscreen.theme.ThemeImageType;

class UserBackgroundClickListener implements Preference.OnPreferenceClickListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    UserBackgroundClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceClick(Preference preference) {

        activity.statistics.reportUserBackgroundSelected(false);
        // The shared light theme drops the user background, so the original one shows, before the
        // settings screen closes.
        LockscreenApp.getLightTheme().removeImage(ThemeImageType.USER_BACKGROUND);
        activity.finish();

        return true;
    }
}
