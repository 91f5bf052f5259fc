/*
 * Opens the update-interval dialog of the given settings activity when its row is tapped.
 */
package com.evririo.lockscreen.plugins.app;

import android.view.View;

class ShowIntervalDialogListener implements View.OnClickListener {

    final AppSettingsActivity activity;

    ShowIntervalDialogListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showIntervalDialog();
    }
}
