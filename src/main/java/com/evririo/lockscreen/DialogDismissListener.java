/*
 * Dismisses whichever dialog calls it, for every button value passed in which, so any button
 * closes the dialog.
 */
package com.evririo.lockscreen;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    DialogDismissListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
