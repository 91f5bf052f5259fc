package com.evririo.lockscreen.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a configuration change that adds or removes virtual shortcuts (shortcut_*_N,
 * remove_shortcut_*_N), hands the parameters to ShortcutFetcherIntentService.
 */
public class ShortcutFetcherBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("action_config_changed".equalsIgnoreCase(intent.getAction())
				&& (intent.hasExtra("shortcut_package_1") || intent.hasExtra("remove_shortcut_package_1"))) {
			context.startService(new Intent(context, ShortcutFetcherIntentService.class).putExtras(intent));
		}
	}
}
