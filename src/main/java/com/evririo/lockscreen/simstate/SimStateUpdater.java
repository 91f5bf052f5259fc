/*
 * Keeps the lockscreen in step with the SIM lock. It compares the current SIM state with a flag in
 * the default shared preferences. On a change, or on boot with an unlocked SIM, it calls
 * setLockerEnabled and stores the new flag.
 */
package com.evririo.lockscreen.simstate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.PreferencesActivity;

public class SimStateUpdater {
	
	public SimStateUpdater() {
	}

	/**
	 * Cached from the first caller's context. updateSimState is synchronized, so setup and the
	 * read-compare-write run one call at a time.
	 */
	private static TelephonyManager telephonyManager = null;
	
	private static SharedPreferences preferences = null;

	@SuppressLint("NewApi")
	public static synchronized void updateSimState(final Context context, final boolean bootState, final boolean unlockAbsolutely, final boolean  familiarSimDismissable) {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		
		final int simState = telephonyManager.getSimState();

		final boolean wasSimLocked = preferences.getBoolean("is_sim_locked", false);
		
		boolean bSimLocked = false;
		// Only the network-locked, PIN-required and PUK-required states count as locked.
		switch (simState) {
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				bSimLocked = true;
		}
		
		final boolean lockerEnabled = PreferencesActivity
				.isLockscreenEnabled(context);
		// Nothing is written while the lockscreen is disabled, so the stored flag keeps its old
		// value until a call made while it is enabled.
		if ((bSimLocked != wasSimLocked || (!bSimLocked && bootState)) && lockerEnabled) {
			LockscreenApp.getInstance().setLockerEnabled(
					!bSimLocked, unlockAbsolutely, familiarSimDismissable,"after_boot");
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("is_sim_locked",
					bSimLocked);
			// apply writes asynchronously and exists from API 9 on, so older versions use commit.
			if (Build.VERSION.SDK_INT >= 9) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
	}
}
