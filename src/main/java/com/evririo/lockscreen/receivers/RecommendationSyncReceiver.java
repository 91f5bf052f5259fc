package com.evririo.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A broadcast receiver  for this application.
 * </br>
 * This broadcast receiver stores the last synchronized recommendation version and marks that a
 * recommendation is needed when a newer version is received.
 */
public class RecommendationSyncReceiver extends BroadcastReceiver {

	/**
	 * Static, so it is fetched from the first context seen and reused by later broadcasts.
	 */
	private static SharedPreferences preferences = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null)
			return;

		String versionStr = intent.getStringExtra("last_synced_recommendation_version");
		if (versionStr == null) { 
			/* There is no version to sync */  
			return; 
		}

		// -1 also marks a parse failure, so a sent version of -1 is dropped just like unparsable
		// text.
		int newVersion = -1;
		try {
			newVersion = Integer.parseInt(versionStr);
		} catch (NumberFormatException e) { }
		if (newVersion == -1) {
			return; 
		}

		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}

		int lastSynced = preferences.getInt("last_synced_recommendation_version", -1);

		// Only a strictly newer version sets the flag; an equal or older one, e.g. 3 after 5, is
		// ignored and the flag is left as it is.
		if (newVersion > lastSynced) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("last_synced_recommendation_version", newVersion);
			editor.putBoolean("is_recommendation_needed", true);
			editor.commit();
		}
	}
}
