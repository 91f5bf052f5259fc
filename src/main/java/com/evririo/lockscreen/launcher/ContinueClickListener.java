/*
 * Click listener that forwards a continue-button tap to GeneralGuideDialog.onContinue.
 */
package com.evririo.lockscreen.launcher;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {
    final GeneralGuideDialog dialog;

    ContinueClickListener(GeneralGuideDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onContinue(v);
    }
}
