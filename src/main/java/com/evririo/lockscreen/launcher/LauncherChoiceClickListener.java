/*
 * Handles a tap in the launcher chooser. The tapped position indexes the manager's shared
 * resolveInfos, the chosen entry is saved through setLauncher, and the dialog closes.
 */
package com.evririo.lockscreen.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

class LauncherChoiceClickListener implements DialogInterface.OnClickListener {

    final HomeButtonWizardManager owner;
    final Activity activity;

    LauncherChoiceClickListener(HomeButtonWizardManager owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null list or a null entry leaves the dialog open and saves nothing.
        if (owner.resolveInfos != null && owner.resolveInfos.get(which) != null) {
            final ResolveInfo resolveInfo = owner.resolveInfos.get(which);
            owner.setLauncher(resolveInfo, activity);
            dialog.dismiss();
        }
    }
}
