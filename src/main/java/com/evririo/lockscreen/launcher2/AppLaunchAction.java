/*
 * Handles clicks on a launcher icon by starting the app's stored Intent from the locker. A click
 * clears the package's missed-notification count, adjusts the launch flags, starts the activity,
 * records launch and rating events, and hides the locker. If no activity handles the Intent, the
 * locker is shown again instead.
 */
package com.evririo.lockscreen.launcher2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.rating.RatingManager;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.widget.BaseWidget.SelectionListener;
import com.evririo.lockscreen.utils.AppUtils;

class AppLaunchAction implements SelectionListener {

    final Intent intent;
    final PanelManager host;
    final String packageName;

    AppLaunchAction(PanelManager manager, Intent intent, String packageName) {
        this.host = manager;
        this.intent = intent;
        this.packageName = packageName;
    }

    /**
     * Selecting the icon launches nothing; only a click does.
     */
    @Override
    public void onSelected(BaseWidget selected) {
    }

    @Override
    public void onClicked(BaseWidget selected) {
        Intent launchIntent;
        try {
            launchIntent = intent;
            if (launchIntent != null) {
                // Reset notification counter here.
                final MissedNotificationTracker tracker = MissedNotificationTracker.getInstance();
                tracker.resetCount(packageName);

                // Unless the Intent carries is_new_task set to true, the flags change. Phone apps
                // keep their existing flags and gain FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY. Every
                // other app has all its flags replaced by that one flag. The change is made on the
                // stored Intent, so it persists across clicks.
                if (!intent.getBooleanExtra("is_new_task", false)) {
                    if (AppUtils.containsIgnoreCase(packageName, PanelManager.phoneApps)) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    } else {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    }
                }

                host.mActivity.startActivity(launchIntent);

                if (host.hasPackage(packageName)) {
                    LaunchHelper.onAppLaunched(host.mActivity);
                }

                // Reports the locker app itself, not the launched package, to RatingManager with
                // host.resultCallback.
                RatingManager.getInstance(host.mActivity.getApplicationContext()).addEvent(host.mActivity.getPackageName(), host.mActivity.getString(R.string.app_name), 3, host.resultCallback);
                LockerActivity.setLockerVisible(false);
            }
        } catch (ActivityNotFoundException e) {
            // show locker
            LockerActivity.setLockerVisible(true);
            Log.w(host.TAG, e);
        }
    }
}
