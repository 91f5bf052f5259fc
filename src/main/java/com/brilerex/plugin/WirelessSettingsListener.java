package com.brilerex.plugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WirelessSettingsListener implements DialogInterface.OnClickListener {
	final MainWebViewActivity activity;

	WirelessSettingsListener(MainWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
