/*
 * Holds the latest and minimal version numbers in static fields. The two setters parse and cache
 * them and flag a change. applyVersions then saves both on a new thread through VersionParamsSaver
 * and, only after a change, updates AppSettings and refreshes.
 */
package com.evririo.lockscreen.upgrade;

import android.content.Context;
import android.util.Log;

import com.evririo.lockscreen.dialog.RefreshHelper;
import com.evririo.lockscreen.settings.AppSettings;

/**
 * Caches the upgrade version values and persists them
 * on a background thread
 */
public class UpgradeManager {
	private static boolean checkEnabled = true;
	/**
	 * Set by either setter when the parsed value differs from the cached one and cleared only by
	 * applyVersions, so several setter calls can share one refresh.
	 */
	private static boolean versionsChanged = false;
	/* package */static int minimalVersion = 0;

	/* package */static int latestVersion = 0;

	
	private static void saveVersionsAsync(Context ctx) {
		new Thread(new VersionParamsSaver(ctx)).start();
	}

	public static void setLatestVersion(final String latestVersion) {
		final int newLatest;
		try {
			// A non-numeric string such as "2.1" is rejected here and leaves the cached value
			// untouched.
			newLatest = Integer.parseInt(latestVersion);
		} catch (NumberFormatException e) {
			Log.w("UpgradeManager", "Ignoring malformed latest version: " + latestVersion);
			return;
		}
		if (UpgradeManager.latestVersion != newLatest) {
			versionsChanged = true;
		}
		UpgradeManager.latestVersion = newLatest;
		Log.d("UpgradeManager", "Latest Version cache set to: " + UpgradeManager.latestVersion);
	}

	public static void setMinimalVersion(final String minVersion) {
		final int newMin;
		try {
			newMin = Integer.parseInt(minVersion);
		} catch (NumberFormatException e) {
			Log.w("UpgradeManager", "Ignoring malformed minimal version: " + minVersion);
			return;
		}
		if (UpgradeManager.minimalVersion != newMin) {
			versionsChanged = true;
		}
		UpgradeManager.minimalVersion = newMin;
		Log.d("UpgradeManager", "Minimal Version cache set to: " + UpgradeManager.minimalVersion);
	}

	public static void applyVersions(Context ctx, boolean forceStopUpgrade) {
		checkEnabled = forceStopUpgrade;
		// Starts a save thread on every call, whether or not anything changed.
		saveVersionsAsync(ctx);
		if (versionsChanged) {
			versionsChanged = false;
			AppSettings.update(ctx);
			RefreshHelper.refresh(ctx, false);
		}
	}
}
