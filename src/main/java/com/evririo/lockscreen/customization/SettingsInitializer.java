/*
 * Runnable that, when run, asks the app's coupons plugin to initialize itself from its saved
 * settings, on whatever thread runs it.
 */
package com.evririo.lockscreen.customization;

import com.evririo.lockscreen.LockscreenApp;

/**
 * Initializes the coupons plugin from its settings.
 */
class SettingsInitializer implements Runnable {
	final CouponsBroadcastReceiver receiver;

	SettingsInitializer(CouponsBroadcastReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		LockscreenApp.getInstance().getCouponsPlugin().initializeFromSettings();
	}

}
