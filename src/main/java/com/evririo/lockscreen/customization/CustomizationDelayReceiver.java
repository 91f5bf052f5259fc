/*
 * Forwards a config-change broadcast's "envrefresh" string, parsed as a long, to
 * CustomizationService as a "reschedule_sync" request carrying the value in "sync_delay".
 */
package com.evririo.lockscreen.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives configuration changes and asks the CustomizationService to reschedule the sync
 * with the given delay.
 */
public class CustomizationDelayReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.d("CustomizationDelayReceiver", "onReceive()");
		// The action is matched case-insensitively, so any casing of "action_config_changed"
		// passes.
		if ((intent != null) && (intent.getAction().equalsIgnoreCase("action_config_changed"))) {
			String delayToApply = intent.getStringExtra("envrefresh");
			Log.d("CustomizationDelayReceiver", "delay as str: " + delayToApply);
			if (delayToApply != null) {
				try {
					// A non-numeric value such as "abc" makes parseLong throw; the catch only logs
					// it, and the service isn't started.
					long delay = Long.parseLong(delayToApply);
					Intent i = new Intent(ctx, CustomizationService.class);
					i.setAction("reschedule_sync");
					i.putExtra("sync_delay", delay);
					ctx.startService(i);
				}
				catch (Exception e) {
					Log.e("CustomizationDelayReceiver", "Problem getting delay from intent. Given delay is: " + delayToApply);
				}
			}
		}
	}

}
