/*
 * Opens the update-interval dialog of the Twitter settings activity when its view is clicked.
 */
package com.evririo.lockscreen.plugins.twitter;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final TwitterSettingsActivity activity;

    SettingsClickListener(final TwitterSettingsActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(final View v) {
        activity.showIntervalDialog();
    }
}
