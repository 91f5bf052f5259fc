package com.brilerex.plugin;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.evririo.lockscreen.lib.R;

/**
 * Data use settings of the deal browser: roaming, home network and the monthly data limit.
 */
public class DataConnectionsSettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ct_data_connections_settings);
	}
}
