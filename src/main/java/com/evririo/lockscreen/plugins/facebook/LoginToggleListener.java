/*
 * Toggles the Facebook login from the settings screen. A valid session is logged out; otherwise
 * the settings activity is registered with the plugin before unlock(0) is called.
 */
package com.evririo.lockscreen.plugins.facebook;

import android.view.View;

class LoginToggleListener implements View.OnClickListener {

	final FacebookSettingsActivity settingsActivity;

	LoginToggleListener(final FacebookSettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onClick(View v) {
		if (settingsActivity.plugin.isSessionValid()) {
			settingsActivity.logOut();
		} else {
			settingsActivity.plugin.registerActivity(settingsActivity);
			settingsActivity.plugin.unlock(0);
		}
	}
}
