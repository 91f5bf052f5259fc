/*
 * Handles the OK button of a ShortcutOptionsDialog. It passes the shortcut's package to
 * AppUtils.addWhiteApp and marks the shortcut Checked. Like the cancel path, it persists and
 * refreshes when the database and adapter are set. It then reports the package to the analytics
 * tracker and dismisses the dialog.
 */
package com.evririo.lockscreen.dialog;

import android.view.View;

import com.evririo.lockscreen.settings.ShortcutHelper;
import com.evririo.lockscreen.settings.ShortcutItem;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.utils.AppUtils;

class OkClickListener implements View.OnClickListener {

    final ShortcutOptionsDialog dialog;

    OkClickListener(final ShortcutOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AppUtils.addWhiteApp(dialog.getContext(), dialog.shortcutItem.getPackageName());
        dialog.shortcutItem.setStatus(ShortcutItem.ShortcutStatus.Checked);
        if (dialog.database!=null)
            ShortcutHelper.updateShortcutsForPackage(dialog.database, dialog.shortcutItem);
        if (dialog.listAdapter!=null)
            dialog.listAdapter.update();

        // The tracker is fetched from its getInstance factory on each click rather than kept in a
        // field.
        AnalyticsTracker mAnalyticsTracker = AnalyticsTracker.getInstance(dialog.getContext());
        mAnalyticsTracker.trackShortcutSet(dialog.shortcutItem.getPackageName());
        // Dismissed last, because the steps above still use the dialog's context.
        dialog.dismiss();
    }
}
