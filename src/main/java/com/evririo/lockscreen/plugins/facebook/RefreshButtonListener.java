/*
 * Handles the refresh button on the Facebook settings screen and shows one of three toasts.
 * Without a valid session it asks the user to sign in. With a session but no network it reports
 * that the refresh failed. Only with both does it call update(0, false) and confirm the refresh.
 */
package com.evririo.lockscreen.plugins.facebook;

import android.view.View;
import android.widget.Toast;

import com.evririo.lockscreen.lib.R;
import com.brilerex.plugin.network.NetworkChecker;

class RefreshButtonListener implements View.OnClickListener {

	final FacebookSettingsActivity settingsActivity;

	RefreshButtonListener(final FacebookSettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onClick(View v) {
		// Connectivity is checked even when there is no session, but its result is used only in
		// the session branch.
		boolean isNetworkAvailable = NetworkChecker.getInstance().isConnected(
							settingsActivity.getApplicationContext());
		String toastText;
		if (settingsActivity.plugin.isSessionValid()) {
			if (isNetworkAvailable) {
				settingsActivity.plugin.update(0, false);
				toastText = settingsActivity.getApplicationContext().getString(
									R.string.facebook_has_been_refreshed);
			} else {
				toastText = settingsActivity.getApplicationContext().getString(
									R.string.plugin_settings_failed_to_refresh_message);
			}
		} else {
			toastText = settingsActivity.getApplicationContext().getString(
								R.string.plugin_settings_sign_in_message);
		}
		Toast.makeText(settingsActivity.getApplicationContext(), toastText,
							Toast.LENGTH_SHORT).show();
	}
}
