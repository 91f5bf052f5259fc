/*
 * Handles the settings screen's refresh button. When the user is logged in and online, it reloads
 * Flickr data with the stored OAuth token. In every case it shows a toast saying the data was
 * refreshed, that it could not be refreshed, or that the user must sign in first.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.view.View;
import android.widget.Toast;

import com.evririo.lockscreen.lib.R;
import com.brilerex.plugin.network.NetworkChecker;

class FlickrRefreshClickListener implements View.OnClickListener {
	final FlickrSettingsActivity mSettingsActivity;

	/**
	 * @param settingsActivity
	 *            A wrapping Flickr plugin settings activity
	 */
	FlickrRefreshClickListener(FlickrSettingsActivity settingsActivity) {
		mSettingsActivity = settingsActivity;
	}

	@Override
	public void onClick(View v) {
		String text;
		// Network availability is checked even when the user is not logged in, though it only
		// matters in the logged-in branch.
		boolean isNetworkAvailable = NetworkChecker.getInstance()
				.isNetworkAvailable(
						mSettingsActivity.getApplicationContext());
		if (mSettingsActivity.flickrPlugin.isLogged()) {
			if (isNetworkAvailable) {
				mSettingsActivity.flickrPlugin
						.loadData(mSettingsActivity.flickrPlugin
								.getOAuthToken());
				text = mSettingsActivity.getApplicationContext().getString(
						R.string.flickr_has_been_refreshed);
			} else {
				text = mSettingsActivity
						.getApplicationContext()
						.getString(
								R.string.plugin_settings_failed_to_refresh_message);
			}
		} else {
			text = mSettingsActivity.getApplicationContext().getString(
					R.string.plugin_settings_sign_in_message);
		}
		Toast.makeText(mSettingsActivity.getApplicationContext(), text,
				Toast.LENGTH_SHORT).show();
	}
}
