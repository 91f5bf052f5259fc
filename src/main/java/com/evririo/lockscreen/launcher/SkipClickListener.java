package com.evririo.lockscreen.launcher;

import android.content.Context;
import android.view.View;

/**
 * Click listener for the skip button that holds the context to pass to onSkip.
 */
class SkipClickListener implements View.OnClickListener {
    final AbstractGuideDialog dialog;
    final Context context;

    SkipClickListener(AbstractGuideDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // dismiss runs after onSkip whatever the override does.
        dialog.onSkip(context);
        dialog.dismiss();
    }
}
