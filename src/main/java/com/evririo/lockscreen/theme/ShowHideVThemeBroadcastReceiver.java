/*
 * Listens for an "action_config_changed" broadcast, matched ignoring case, and passes its
 * "is_vtheme_enabled" extra, parsed as a boolean, to ThemeManager.setEnabled. A missing action or
 * extra leaves everything unchanged.
 */
package com.evririo.lockscreen.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShowHideVThemeBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.d("ShowHideVThemeBroadcastReceiver", "onReceive with: " + intent);
		final String action = intent.getAction();
		if (action != null) {
			if ((action).equalsIgnoreCase("action_config_changed")) {
				final String isVThemeEnabled = intent
						.getStringExtra("is_vtheme_enabled");
				if (isVThemeEnabled != null) {
					try {
						// Boolean.valueOf yields true only for "true" in any case; any other text,
						// such as "yes" or "1", gives false.
						final boolean booleanValue = Boolean.valueOf( isVThemeEnabled);
						ThemeManager.setEnabled(booleanValue);
					} catch (Exception e) {
						Log.e("ShowHideVThemeBroadcastReceiver",
								"Problem getting boolean from: "
										+ isVThemeEnabled, e);
								}
				}
			}
		}
	}
}
