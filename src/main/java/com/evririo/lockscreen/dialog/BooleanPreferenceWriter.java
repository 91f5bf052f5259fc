/*
 * Writes one boolean into the default shared preferences when run; RefreshHelper runs it on its
 * own low-priority thread.
 */
package com.evririo.lockscreen.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class BooleanPreferenceWriter implements Runnable {

    final Context context;
    final String key;
    final boolean value;

    BooleanPreferenceWriter(final Context context, final String key, final boolean value) {
        this.context = context;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(this.context).edit();
        editor.putBoolean(this.key, this.value);
        // commit writes synchronously and blocks only the background thread running this.
        editor.commit();
    }
}
