/*
 * Shows a rate-this-app prompt with yes, remind-later and no buttons; each button reports the
 * choice to AnalyticsTracker, updates RatingManager and then closes the dialog. A static flag
 * shared by all instances makes show do nothing while any instance is open, and cancel and dismiss
 * clear it, so every closing path must go through them. Choosing yes opens the store page for the
 * given package before marking that package rated.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.rating.RatingManager;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

public class RatingDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private Activity activity;

    static class CancelListener implements OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            ((RatingDialog)dialog).markRatingDismissed();
        }
    }

    private String packageName;
    private String name;
    /**
     * Static, so one open dialog keeps any other instance from appearing until it is cancelled or
     * dismissed.
     */
    private static boolean showing = false;

    public RatingDialog(Activity activity, String packageName, String name) {
        // Passes false as cancelable and installs CancelListener, so a cancel resets the rating
        // counters just as the remind-later button does.
        super(activity, false, new CancelListener());

        setOwnerActivity(activity);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        this.packageName = packageName;
        this.name = name;
        this.activity = activity;
        this.setTitle(activity.getString(R.string.setting_rating_text));
        // The app name fills the format placeholder in the description string.
        this.setMessage(String.format(activity.getString(R.string.setting_rating_description), name));

        final String yes = activity.getString(R.string.yes);
        final String no = activity.getString(R.string.no);
        final String remind = activity.getString(R.string.rating_dialog_remind_me_later_button);
        setButton(DialogInterface.BUTTON_POSITIVE, yes, this);
        setButton(DialogInterface.BUTTON_NEUTRAL, remind, this);
        setButton(DialogInterface.BUTTON_NEGATIVE, no, this);
    }

    private void markRatingDismissed() {
        RatingManager.getInstance(activity.getApplicationContext()).resetCounters();
    }

    protected void openMarketPage() {
        try {
            // The market: scheme targets an installed store app; if no activity resolves it, the
            // catch retries with the web store URL for the same package id.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageName)));
        }
    }

    @Override
    public void cancel() {
        showing = false;
        super.cancel();
    }

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        switch(which) {
        case Dialog.BUTTON_POSITIVE:
            openMarketPage();
            RatingManager.getInstance(activity.getApplicationContext()).markPackageRated(packageName);
            AnalyticsTracker.getInstance(this.activity).trackRateUs(activity.getString(R.string.yes));
            break;
        case Dialog.BUTTON_NEUTRAL:
            markRatingDismissed();
            AnalyticsTracker.getInstance(this.activity).trackRateUs(activity.getString(R.string.rating_dialog_remind_me_later_button));
            break;
        case Dialog.BUTTON_NEGATIVE:
            RatingManager.getInstance(activity.getApplicationContext()).stopEverything();
            AnalyticsTracker.getInstance(this.activity).trackRateUs(activity.getString(R.string.no));
            break;
        }
        // Runs after every branch, including an unknown button id, so the static showing flag is
        // always cleared.
        dismiss();
    }

    @Override
    public void show() {
        if (!showing) {
            showing = true;
            super.show();
        }
    }
}
