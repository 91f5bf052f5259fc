package com.evririo.lockscreen.settings;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;

/**
 * Row 0 (default) clears the speed-dial slot of the dialog's mode; row 1 (pick) opens the phone
 * picker, whose result comes back to the activity as request 10001.
 */
class ContactPickItemClickListener implements AdapterView.OnItemClickListener {
    final ContactPickDialog dialog;

    ContactPickItemClickListener(ContactPickDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            SpeedDialContact.saveContactNumber(dialog.mActivity, "", dialog.mode);
            dialog.statsTracker.trackContactsShortcutAuto();
            dialog.listener.onPicked();
        } else {
            dialog.mActivity.startActivityForResult(
                    new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 10001);
        }
        dialog.dismiss();
    }
}
