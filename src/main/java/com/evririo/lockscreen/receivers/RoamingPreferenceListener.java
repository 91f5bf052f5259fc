package com.evririo.lockscreen.receivers;

import android.content.SharedPreferences;

/** 
 * A preference listener for changes of the roaming preference.
 * </br>
 * This listener will trigger an update to the {@link ConnectionStateListener} so it can
 * refresh the connection state and the roaming notification
 *
 */
class RoamingPreferenceListener implements
SharedPreferences.OnSharedPreferenceChangeListener {

	final ConnectionStateListener outer;
	final String key;

	RoamingPreferenceListener( ConnectionStateListener outer, String key) {
		this.outer = outer;
		this.key = key;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Changes to any other preference are ignored; the key is compared ignoring case.
		if ( this.key.equalsIgnoreCase(key)) {
			outer.refreshState();
		}
	}
}
