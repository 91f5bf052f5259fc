package com.evririo.lockscreen.launcher;

import android.view.View;

/**
 * Click listener for the next button: it runs the dialog's onNext hook and then dismisses the
 * dialog.
 */
class NextClickListener implements View.OnClickListener {
	final AbstractGuideDialog dialog;

	NextClickListener(AbstractGuideDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// onNext receives the owner activity, not the dialog's context.
		dialog.onNext(dialog.getOwnerActivity());
		dialog.dismiss();
	}
}
