/*
 * Battery widget settings that read their enabled flag from a string-resource key instead of a key
 * built from the prefix.
 */
package com.evririo.lockscreen.searchwidget;

import android.content.Context;

import com.evririo.lockscreen.lib.R;

final class BatteryWidgetSettings extends DefaultWidgetSettings {

	BatteryWidgetSettings(final String prefix, final boolean enabled) {
		super(prefix, enabled);
	}

	@Override
	protected String getPreferenceKey(final Context context) {
		return context
				.getString(R.string.setting_screen_widgets_battery_meter_enabled_key);
	}

}
