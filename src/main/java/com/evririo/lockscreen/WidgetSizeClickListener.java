/*
 * Opens WidgetSettingActivity for a result when the preference is clicked and consumes the click.
 */
package com.evririo.lockscreen;

import android.content.Intent;
import android.preference.Preference;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.WidgetSettingActivity;

class WidgetSizeClickListener implements Preference.OnPreferenceClickListener {

    /** Referenced activity instance. */
    final PreferencesActivity activity;

    WidgetSizeClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent();
        intent.setClass(activity, WidgetSettingActivity.class);
        // The result comes back to the activity's onActivityResult under R.id.change_widget_size,
        // so that handler has to check for this same code.
        activity.startActivityForResult(intent, R.id.change_widget_size);
        return true;
    }
}
