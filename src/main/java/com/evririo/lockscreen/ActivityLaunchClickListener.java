/*
 * Opens the activity class given at construction when its preference is clicked, with no
 * transition animation.
 */
package com.evririo.lockscreen;

import android.content.Intent;
import android.preference.Preference;

class ActivityLaunchClickListener implements Preference.OnPreferenceClickListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;
    /** Class of the activity to be launched. */
    final Class targetClass;

    ActivityLaunchClickListener(PreferencesActivity activity, Class targetClass) {
        this.activity = activity;
        this.targetClass = targetClass;
    }

    @Override public boolean onPreferenceClick(Preference preference) {

        activity.startActivity(new Intent(activity, targetClass)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));

        // Returning true marks the click as handled, so the preference does not run its own click
        // handling.
        return true;
    }
}
