/*
 * Handles a tap on a shortcut row's checkbox and changes that shortcut's status. After skipping
 * empty items, every click sets the missed-notification flag and then switches on the current
 * status. Checked and Unchecked swap, and the change is saved through ShortcutHelper when the
 * adapter has a database. Disabled opens the accessibility dialog on first run and the adapter's
 * options dialog otherwise. None loses its checkbox.
 */
package com.evririo.lockscreen.settings;

import android.view.View;
import android.widget.CheckBox;

import com.evririo.lockscreen.accessibility.AccessibilityDialog;
import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.accessibility.PendingNotifications;
import com.evririo.lockscreen.utils.AppUtils;

class ShortcutClickListener implements View.OnClickListener {
    /**
     * ShortcutListAdapter.getView passes the same adapter for both adapter and parentAdapter.
     */
    final ShortcutListAdapter adapter;
    final ShortcutItem item;
    final CheckBox checkBox;
    final ShortcutListAdapter parentAdapter;

    ShortcutClickListener(ShortcutListAdapter adapter, ShortcutItem item, CheckBox checkBox, ShortcutListAdapter parent) {
        this.adapter = adapter;
        this.item = item;
        this.checkBox = checkBox;
        this.parentAdapter = parent;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // An empty slot has no package to toggle. Its checkbox is hidden and disabled, and nothing
        // else is touched, not even the missed-notification flag.
        if (item.isEmpty()) {
            checkBox.setChecked(false);
            checkBox.setEnabled(false);
            checkBox.setVisibility(View.GONE);

            return;
        }

        ShortcutItem.ShortcutStatus status = item.getStatus();

        MissedNotificationTracker.setHasMissedNotification(true);

        switch (status) {
        // Unchecking also zeroes any pending notification count for the package, but only when a
        // shortcut database is set.
        case Checked:
            item.setStatus(ShortcutItem.ShortcutStatus.Unchecked);
            if (adapter.shortcutDatabase != null) {
                ShortcutHelper.updateShortcutsForPackage(adapter.shortcutDatabase, item);
                PendingNotifications.NotificationEntry entry = MissedNotificationTracker.getInstance().getEntry(
                        item.getPackageName());
                if (entry != null) {
                    entry.setCount(0);
                }
            }
            break;
        case Unchecked:
            // On first run the accessibility dialog is shown, but the item is still switched to
            // Checked and saved.
            if (AppUtils.isFirstRun(adapter.mContext)) {
                AccessibilityDialog dialog = new AccessibilityDialog(adapter.mContext);
                dialog.show();
            }
            item.setStatus(ShortcutItem.ShortcutStatus.Checked);
            if (adapter.shortcutDatabase != null) {
                ShortcutHelper.updateShortcutsForPackage(adapter.shortcutDatabase, item);
            }
            break;
        // A Disabled status is never changed here; on later runs the options dialog receives the
        // item, the shortcut database and the parent adapter.
        case Disabled:
            if (AppUtils.isFirstRun(adapter.mContext)) {
                AccessibilityDialog dialog = new AccessibilityDialog(adapter.mContext);
                // A CheckBox toggles itself before its click listener runs, so setChecked(false)
                // undoes that tick while the status stays Disabled.
                checkBox.setChecked(false);
                dialog.show();
            }
            else {
                // The shared options dialog is reconfigured on every click, so it always acts on
                // the row that was tapped.
                adapter.dialog.setShortcut(item);
                adapter.dialog.setParentAdapter(parentAdapter);
                adapter.dialog.setShortcutDatabase(adapter.shortcutDatabase);
                adapter.dialog.show();
            }
            break;
        case None:
        default:
            // Rows that cannot be checked get the same hiding as an empty item.
            checkBox.setChecked(false);
            checkBox.setEnabled(false);
            checkBox.setVisibility(View.GONE);
            break;
        }
    }
}
