/*
 * Handles the cancel button of a ShortcutOptionsDialog. It marks the shortcut Disabled, persists
 * it if a database is set, refreshes the list if an adapter is set, then dismisses the dialog.
 */
package com.evririo.lockscreen.dialog;

import android.view.View;

import com.evririo.lockscreen.settings.ShortcutHelper;
import com.evririo.lockscreen.settings.ShortcutItem;

class CancelClickListener implements View.OnClickListener {

    final ShortcutOptionsDialog dialog;

    CancelClickListener(final ShortcutOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.shortcutItem.setStatus(ShortcutItem.ShortcutStatus.Disabled);
        if (dialog.database!=null)
            ShortcutHelper.updateShortcutsForPackage(dialog.database, dialog.shortcutItem);
        if (dialog.listAdapter!=null)
            dialog.listAdapter.update();

        dialog.dismiss();
    }
}
