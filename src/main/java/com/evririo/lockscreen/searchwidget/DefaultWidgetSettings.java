/*
 * Gives WidgetPreferences a widget's prefix, its enable-flag key, its default enabled state and
 * the app's default shared preferences. The battery, clock and date subclasses replace only the
 * enable key.
 */
package com.evririo.lockscreen.searchwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DefaultWidgetSettings extends WidgetPreferences {

	private final String widgetName;
	private final boolean defaultEnabled;

	public DefaultWidgetSettings(final String prefix, final boolean enabled) {
		this.widgetName = prefix;
		this.defaultEnabled = enabled;
	}

	/**
	 * For example, a prefix "W" yields "W_enabled".
	 */
	public static final String buildEnabledKey(String widgetName) {
		return widgetName + "_enabled";
	}

	@Override
	protected String getPreferenceKey(Context context) {
		return buildEnabledKey(getPrefix());
	}

	@Override
	protected SharedPreferences getPreferences(Context context) {
		// Goes through the application context, so each settings object of this class returns the
		// same app-wide default store.
		return PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
	}

	@Override
	public final String getPrefix() {
		return this.widgetName;
	}

	@Override
	boolean getDefaultEnabled() {
		return this.defaultEnabled;
	}

}
