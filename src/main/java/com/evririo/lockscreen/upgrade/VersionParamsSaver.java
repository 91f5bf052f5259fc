/*
 * Writes UpgradeManager's cached minimal and latest versions to the default shared preferences
 * when run, and is started on a background thread.
 */
package com.evririo.lockscreen.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/* package */final class VersionParamsSaver implements Runnable {
	final Context context;

	/* package */VersionParamsSaver(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Log.d("UpgradeManager", "Trying to update params:\n" + "Minimal version to: "
				+ UpgradeManager.minimalVersion + "\n" + "Latest Version to: " + UpgradeManager.latestVersion);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();
		// The static fields are read at run time, so the values written are the ones current when
		// the thread runs, not when this object was created.
		editor.putInt("minimalVersion", UpgradeManager.minimalVersion);
		editor.putInt("latestVersion", UpgradeManager.latestVersion);
		editor.commit();
	}
}
