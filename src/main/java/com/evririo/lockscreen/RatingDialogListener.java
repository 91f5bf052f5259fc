/*
 * Handles clicks on the rating dialog and ignores selection. A click records a rating event, shows
 * the corner view, starts the launcher when the locker is the only recent task and the launcher is
 * enabled, and always finishes the activity.
 */
package com.evririo.lockscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import com.evririo.lockscreen.launcher.Launcher;
import com.evririo.lockscreen.launcher.LauncherUtils;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.rating.RatingManager;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * RatingDialog selection listener.
 */
class RatingDialogListener implements BaseWidget.SelectionListener {
    final LockerActivity activity;

    RatingDialogListener(LockerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(BaseWidget widget) {
    }

    @Override
    public void onClicked(BaseWidget widget) {

        // The RatingManager is fetched with the application context of the static activity
        // instance, not the stored activity.
        RatingManager rateManager = RatingManager.getInstance(LockerActivity.instance
                .getApplicationContext());
        rateManager.addEvent(LockerActivity.instance.getPackageName(),
                LockerActivity.instance.getString(R.string.app_name),
                3, activity);
        activity.drawController.getCornerView().setShown(true);
        ActivityManager am = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 3 recent tasks with no flags.
        List<ActivityManager.RecentTaskInfo> rti = am.getRecentTasks(3, 0);

        // A single entry means no other recent task exists, so the launcher is started before the
        // activity finishes.
        if (rti.size() == 1 && LauncherUtils.isLauncherEnabled(activity)) {
            Log.d("LockerActivity", "list has 1 element!");

            Intent i = new Intent(activity, Launcher.class);
            activity.startActivity(i);
        }

        // Runs on every click, whether or not the launcher was started.
        activity.finish();
    }
}
