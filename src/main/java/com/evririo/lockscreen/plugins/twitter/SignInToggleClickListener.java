/*
 * Toggles Twitter sign-in from the settings screen: a signed-in user is logged out, otherwise the
 * plugin is switched on if needed and sign-in goes through the plugin.
 */
package com.evririo.lockscreen.plugins.twitter;

import android.view.View;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

class SignInToggleClickListener implements View.OnClickListener {
    final TwitterSettingsActivity activity;

    SignInToggleClickListener(final TwitterSettingsActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(final View v) {
        if (activity.plugin.isAuthorized()) {
            activity.logOut();
        } else {
            if (!PluginSettingActivity.isPluginEnabledInPrefs(activity.getApplicationContext(), activity.plugin)) {
                // Saves the plugin as enabled first, so tapping sign-in on a disabled plugin also
                // turns it on.
                PluginSettingActivity.savePluginState(
                        activity.getApplicationContext(), activity.plugin, true, true);
                // Activation is tracked only when the locker's slider panel exists.
                if (LockerActivity.getSliderPanel() != null) {
                    AnalyticsTracker.getInstance(activity)
                            .trackPluginActive(activity.getString(R.string.google_analytics_screen_twitter), true);
                }
            }
            // The activity is registered with the plugin before unlock(0) is called.
            activity.plugin.registerActivity(activity);
            activity.plugin.unlock(0);
        }
    }
}
