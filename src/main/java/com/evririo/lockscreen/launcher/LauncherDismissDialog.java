/*
 * Guide dialog that hands control back to the manager once it is dismissed. resultCode holds the
 * step mode and launchAfter holds the on-exit flag, and both are replayed through showStep.
 */
package com.evririo.lockscreen.launcher;

import android.app.Activity;
import android.content.Context;

class LauncherDismissDialog extends GeneralGuideDialog {

    final HomeButtonWizardManager owner;
    final Activity activity;
    final int resultCode;
    final boolean launchAfter;

    LauncherDismissDialog(HomeButtonWizardManager owner, Context context, Activity activity, int resultCode,
            boolean launchAfter) {
        super(context);
        this.owner = owner;
        this.activity = activity;
        this.resultCode = resultCode;
        this.launchAfter = launchAfter;
    }

    @Override
    public void onDismiss() {
        owner.showStep(activity, resultCode, launchAfter);
    }
}
