/*
 * Drops each dismissed dialog from the owning overlay's openDialogs list, which showDialog fills
 * and onResume shows again.
 */
package com.evririo.lockscreen.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final UnlockOverlay outer;

    DialogDismissListener(UnlockOverlay outer) {
      this.outer = outer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        outer.openDialogs.remove(dialog);
    }
  }
