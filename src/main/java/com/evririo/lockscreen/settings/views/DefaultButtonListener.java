/*
 * Sends taps on the dialog's neutral button straight to the preference's onClick as
 * BUTTON_NEUTRAL, replacing the button's own handler so the dialog stays open.
 */
package com.evririo.lockscreen.settings.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DefaultButtonListener implements View.OnClickListener {
	final ColorPickerPreference preference;
	final AlertDialog dialog;

	DefaultButtonListener(ColorPickerPreference preference, AlertDialog dialog) {
		this.preference = preference;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		preference
				.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
	}
}
