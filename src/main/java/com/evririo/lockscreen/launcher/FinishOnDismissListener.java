/*
 * Closes NoLauncherAfterUnlockActivity whenever the attached dialog goes away, whether it was
 * dismissed or cancelled.
 */
package com.evririo.lockscreen.launcher;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    final NoLauncherAfterUnlockActivity activity;

    FinishOnDismissListener(NoLauncherAfterUnlockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
