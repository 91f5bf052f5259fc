/*
 * Copies the latest and minimal version extras of a config-changed broadcast into UpgradeManager,
 * then has it persist them and, if either value changed, refresh the settings.
 */
package com.evririo.lockscreen.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives config change broadcasts carrying new version values
 * 
 */
public class NewVersionReceiver extends BroadcastReceiver {
	

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("action_config_changed".equalsIgnoreCase(intent.getAction())) {
			String latest = intent.getStringExtra("latest_version");
			String minimal = intent.getStringExtra("minimal_version");
			
			if (latest != null && latest.length() != 0) {
				UpgradeManager.setLatestVersion(latest);
			}
			
			if (minimal != null && minimal.length() != 0) {
				UpgradeManager.setMinimalVersion(minimal);
			}
			// Runs even when both extras were missing or empty, so the current cached values are
			// saved again.
			UpgradeManager.applyVersions(context, true);
		}
		
	}

	
}
