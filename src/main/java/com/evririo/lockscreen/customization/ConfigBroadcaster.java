package com.evririo.lockscreen.customization;

import android.content.Intent;
import android.util.Log;

import java.util.Map;
import java.util.Set;

class ConfigBroadcaster implements Runnable {
	final CustomizationManager manager;
	final Map params;

	ConfigBroadcaster(CustomizationManager manager, Map params) {
		this.manager = manager;
		this.params = params;
	}

	@Override
	public void run() {
		final Intent configIntent = new Intent("action_config_changed");

		Set<String> keys = params.keySet();

		for (String key : keys) {
			configIntent.putExtra(key, (String) params.get(key));
			Log.d("IEnvironmentMannager", "broadcasting key: " + key + "; value: "
					+ params.get(key));
		}

		configIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		manager.context.sendBroadcast(configIntent);
	}
}
