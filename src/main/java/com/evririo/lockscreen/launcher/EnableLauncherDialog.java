/*
 * Wizard step that, on Next, re-registers this package's launcher component and sends the home
 * intent for a result so the user can pick this app as home. Skip counts as a cancel.
 */
package com.evririo.lockscreen.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evririo.lockscreen.lib.R;

class EnableLauncherDialog extends LauncherHelpDialog {

    final HomeButtonWizardManager owner;
    final Activity activity;

    EnableLauncherDialog(HomeButtonWizardManager owner, Context context, Activity activity) {
        super(context);
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    protected void onNext(Context context) {
        final PackageManager packageManager = activity.getPackageManager();
        // The component is disabled and then enabled again before the home intent goes out;
        // DONT_KILL_APP keeps the process alive for both calls.
        packageManager.setComponentEnabledSetting(owner.getLauncherComponent(activity),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(owner.getLauncherComponent(activity),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // The manager's onActivityResult opens the chooser for this code only if this package then
        // resolves as the default home.
        activity.startActivityForResult(owner.homeIntent, R.id.hbw__set_launcher_after_unlock_id);
    }

    @Override
    protected void onSkip(Context context) {
        owner.onCancel(this);
    }
}
