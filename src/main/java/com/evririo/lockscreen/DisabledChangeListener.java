/*
 * Vetoes every change of its preference: returning false from onPreferenceChange keeps the stored
 * value and the shown state as they were.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

class DisabledChangeListener implements Preference.OnPreferenceChangeListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    DisabledChangeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceChange(Preference preference, Object obj) {
        // reject every change
        return false;
    }
}
