/*
 * On click, dismisses the given dialog and then opens the system accessibility settings screen.
 */
package com.evririo.lockscreen.accessibility;

import android.content.Intent;
import android.view.View;

class OpenSettingsListener implements View.OnClickListener {
	final AccessibilityDialog dialog;
	
	OpenSettingsListener(AccessibilityDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
		// Starting an activity from a context that is not an activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.dialog.dismiss();
		this.dialog.getContext().startActivity(intent);
	}
}
