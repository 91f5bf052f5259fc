package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After the app is updated its process starts without the locker service, so the stored enabled
 * state is applied again, as after a boot.
 */
public class OnUpgradeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
			final boolean enabled = PreferencesActivity.isLockscreenEnabled(context);
			LockscreenApp.getInstance().setLockerEnabled(enabled, enabled, enabled, "after_upgrade");
		}
	}
}
