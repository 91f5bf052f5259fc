/*
 * Schedules a delayed version check on the main handler and shows an upgrade dialog when the saved
 * version thresholds call for one. The same class also serves as that dialog's button listener.
 * Two static flags gate refresh: pendingFlag blocks a second check while one is queued, and
 * userClickedUpgradeDialog blocks all checks once the user has answered in this process. The
 * answer is also saved to preferences on a background thread.
 */
package com.evririo.lockscreen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.utils.AppUtils;

public class RefreshHelper implements DialogInterface.OnClickListener {

    /**
     * Held in memory only, so it starts false in every new process.
     */
    private static boolean userClickedUpgradeDialog = false;
    private static boolean pendingFlag = false;
    /**
     * Values are seconds, and only the first entry of each array is read.
     */
    private static int[] shortDelays = { 1, 5 };
    private static final int[] longDelays = { 5, 15 };

    private static void saveBooleanAsync(final Context context, final String key,
            final boolean value) {
        final Thread thread = new Thread(new BooleanPreferenceWriter(context, key, value));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void recordChoice(final ActionDialog dialog, final boolean clicked) {
        setUserClickedUpgradeDialog(dialog.getContext(), clicked);
    }

    public static void setUserClickedUpgradeDialog(final Context context, final boolean clicked) {
        RefreshHelper.userClickedUpgradeDialog = clicked;
        saveBooleanAsync(context, "isUserClickedUpgradeDialog", RefreshHelper.userClickedUpgradeDialog);
    }

    /**
     * Checks the installed version against the saved minimal and latest versions a few seconds
     * later (shortDelays when urgent, else longDelays), so the saver thread has written them, and
     * shows the upgrade dialog: a must-upgrade one below the minimal version, a suggestion below
     * the latest. Nothing is scheduled while a check is pending or after the user answered.
     */
    public static void refresh(final Context context, final boolean urgent) {
        if (userClickedUpgradeDialog || pendingFlag) {
            return;
        }
        pendingFlag = true;
        // Urgent gives 1 s and not urgent 5 s, which become 1000 ms and 5000 ms below.
        final int delay = (urgent ? shortDelays : longDelays)[0];
        // The application context is passed so the queued runnable holds no reference to the
        // caller's context.
        ExecutorManager.INSTANCE.mainHandler.postDelayed(new UpgradeCheck(context.getApplicationContext()),
                delay * 1000L);
    }

    static final class UpgradeCheck implements Runnable {
        final Context context;

        UpgradeCheck(final Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Cleared before any early return, so a later refresh can queue again even if this run
            // shows nothing.
            pendingFlag = false;
            final int current;
            try {
                // If the own package can't be found, the check ends with no dialog.
                current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final ActionDialog dialog;
            // Missing keys read as 0, so no dialog appears until thresholds are saved. For
            // example, if current is 12 and minimalVersion is 15, the must-upgrade dialog shows.
            // If minimalVersion is 10 and latestVersion is 14, the suggestion shows. If
            // latestVersion is 12, nothing shows.
            if (current < prefs.getInt("minimalVersion", 0)) {
                // Each dialog gets a fresh RefreshHelper as its listener; the instance itself
                // holds no state.
                dialog = new ActionDialog(context, new RefreshHelper(), R.string.should_upgrade_dialog_title,
                        R.string.should_upgrade_dialog_text, R.string.should_upgrade_dialog_upgrade_button,
                        R.string.should_upgrade_dialog_no_button, AppUtils.buildMarketIntent(context.getPackageName()));
            } else if (current < prefs.getInt("latestVersion", 0)) {
                dialog = new ActionDialog(context, new RefreshHelper(), R.string.upgrade_suggestion_title,
                        R.string.upgrade_suggestion_text, R.string.upgrade_suggestion_upgrade_button,
                        R.string.upgrade_suggestion_no_button, AppUtils.buildMarketIntent(context.getPackageName()));
            } else {
                return;
            }
            dialog.show();
        }
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // This cast assumes the listener is attached only to ActionDialogs built in UpgradeCheck.
        final ActionDialog actionDialog = (ActionDialog) dialog;
        switch (which) {
        // confirm is ActionDialog's own handler for the market intent given at construction.
        // Either button sets the flag that makes later refresh calls return early.
        case DialogInterface.BUTTON_POSITIVE:
            actionDialog.confirm();
            recordChoice(actionDialog, true);
            break;

        case DialogInterface.BUTTON_NEGATIVE:
            recordChoice(actionDialog, false);
            actionDialog.dismiss();
        default:
            break;
        }
    }

}
