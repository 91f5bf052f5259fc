/*
 * Shows a title-less, full-width system-alert dialog asking the user to confirm a shortcut. It
 * shares its fields with OkClickListener and CancelClickListener, which reach them directly. OK
 * marks the shortcut Checked, while the cancel button or back marks it Disabled. Each path
 * persists through ShortcutHelper when a database is set and refreshes the list adapter when one
 * is set, so the list and stored status follow the user's answer.
 */
package com.evririo.lockscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.ShortcutHelper;
import com.evririo.lockscreen.settings.ShortcutItem;
import com.evririo.lockscreen.settings.ShortcutListAdapter;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;

public class ShortcutOptionsDialog extends Dialog {

    ShortcutItem shortcutItem = null;
    ShortcutListAdapter listAdapter = null;
    ShortcutDatabase database = null;

    public ShortcutOptionsDialog(final Context context) {
        super(context);
        // As a system-alert window, the dialog can appear without an activity window; the app
        // needs the system-alert-window permission for this.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    public void setParentAdapter(ShortcutListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }

    public void setShortcutDatabase(ShortcutDatabase database) {
        this.database = database;
    }

    public void setShortcut(ShortcutItem shortcutItem) {
        this.shortcutItem = shortcutItem;
    }

    @Override
    public void onBackPressed() {
        // setShortcut must be called before the dialog shows; database and adapter are
        // optional.
        shortcutItem.setStatus(ShortcutItem.ShortcutStatus.Disabled);
        if (database!=null)
            ShortcutHelper.updateShortcutsForPackage(database, shortcutItem);
        if (listAdapter!=null)
            listAdapter.update();
        // The status is saved and the list refreshed before the base class cancels the dialog.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // This must come before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches don't close the dialog, leaving the two buttons and back as the user's
        // ways out.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.ct_accessibility_dialog);

        // stretch the dialog to the full width
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Only the width is overridden; the other window attributes are written back unchanged.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        final Button okButton = (Button) this.findViewById(R.id.access_btn_ok);
        final Button cancelButton = (Button) this.findViewById(R.id.access_btn_cancel);
        final TextView description = (TextView) this.findViewById(R.id.access_description_text);
        // Joins the activation and confirmation strings with a newline into one description.
        description.setText(new StringBuilder(getContext().getResources().getString(R.string.activate_notification)).append("\n").append(getContext().getResources().getString(R.string.confirm_notification)).toString());

        okButton.setOnClickListener(new OkClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }
}
