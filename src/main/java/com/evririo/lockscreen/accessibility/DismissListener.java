/*
 * Closes the given accessibility dialog on click and opens nothing else.
 */
package com.evririo.lockscreen.accessibility;

import android.view.View;

class DismissListener implements View.OnClickListener {
	final AccessibilityDialog dialog;
	
	DismissListener(AccessibilityDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
