/*
 * On a state callback, sets the home-button toggle's checked state to whether this app is
 * currently the default launcher.
 */
package com.evririo.lockscreen;

import com.evririo.lockscreen.launcher.LauncherUtils;
import com.evririo.lockscreen.launcher.StateCallback;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.views.TogglePreference;

class HomeButtonSettingSync extends StateCallback {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    HomeButtonSettingSync(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public void onChanged(boolean changed) {
        // The changed argument is not consulted; the toggle is recomputed from LauncherUtils each
        // time. The cast requires the preference under this key to be a TogglePreference.
        TogglePreference togglePreference = (TogglePreference) activity.findPreference(
                activity.getString(R.string.setting_enable_home_button_solution_key));
        boolean isDefaultLauncher = LauncherUtils.isDefaultLauncher(activity);
        togglePreference.setChecked(isDefaultLauncher);
    }
}
