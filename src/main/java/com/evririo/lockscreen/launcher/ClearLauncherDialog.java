/*
 * Wizard step that, on Next, opens the system app-details page of the current default home app so
 * its default can be cleared. Skip reports a cancel to the owning manager.
 */
package com.evririo.lockscreen.launcher;

import android.app.Activity;
import android.content.Context;

import com.evririo.lockscreen.lib.R;

class ClearLauncherDialog extends ClearDefaultGuideDialog {

    final HomeButtonWizardManager owner;
    final Activity activity;
    final boolean clearRequested;

    ClearLauncherDialog(HomeButtonWizardManager owner, Context context, boolean onExit, Activity activity,
            boolean clearRequested) {
        super(context, onExit);
        this.owner = owner;
        this.activity = activity;
        this.clearRequested = clearRequested;
    }

    @Override
    protected void onNext(Context context) {
        final String defaultLauncherPkg = LauncherUtils.getDefaultLauncherPackage(activity);
        // With clearRequested, the result returns to the manager under the after-clear code. The
        // code 0 matches neither branch of onActivityResult, so no further step follows.
        owner.openAppDetails(activity, defaultLauncherPkg, clearRequested ? R.id.hbw__set_launcher_after_clear : 0);
    }

    @Override
    protected void onSkip(Context context) {
        owner.onCancel(this);
    }
}
