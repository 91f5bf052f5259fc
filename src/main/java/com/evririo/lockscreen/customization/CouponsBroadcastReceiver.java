package com.evririo.lockscreen.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a configuration change the coupons plugin reloads its feeds from the new parameters.
 */
public class CouponsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("action_config_changed".equalsIgnoreCase(intent.getAction())) {
			new Thread(new SettingsInitializer(this)).start();
		}
	}
}
