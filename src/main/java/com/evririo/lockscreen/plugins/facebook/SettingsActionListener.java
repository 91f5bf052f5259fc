/*
 * Click handler on the Facebook settings screen that opens the update-interval dialog.
 */
package com.evririo.lockscreen.plugins.facebook;

import android.view.View;

class SettingsActionListener implements View.OnClickListener {

	final FacebookSettingsActivity settingsActivity;

	SettingsActionListener(final FacebookSettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onClick(View v) {
		settingsActivity.showIntervalDialog();
	}
}
