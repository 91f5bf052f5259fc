/*
 * Toggles the Flickr login from the settings screen: a logged-in user is logged out; otherwise the
 * plugin is first enabled in preferences if needed, and then the login flow starts with the
 * settings activity.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.view.View;

import com.evririo.lockscreen.settings.PluginSettingActivity;

class FlickrLoginClickListener implements View.OnClickListener {
	final FlickrSettingsActivity mSettingsActivity;

	/**
	 * @param settingsActivity
	 *            A wrapping Flickr plugin settings activity
	 */
	FlickrLoginClickListener(FlickrSettingsActivity settingsActivity) {
		mSettingsActivity = settingsActivity;
	}

	@Override
	public void onClick(View v) {
		if (mSettingsActivity.flickrPlugin.isLogged())
		{
			mSettingsActivity.logOut();
		}
		else
		{
			// The plugin is recorded as enabled before logIn runs, so it is already on when the
			// login flow starts.
			if (!PluginSettingActivity.isPluginEnabledInPrefs(mSettingsActivity.getApplicationContext(), mSettingsActivity.flickrPlugin))
			{
				PluginSettingActivity.savePluginState(mSettingsActivity.getApplicationContext(), mSettingsActivity.flickrPlugin, true, true);
			}

			mSettingsActivity.flickrPlugin.logIn(mSettingsActivity);
		}
	}
}
