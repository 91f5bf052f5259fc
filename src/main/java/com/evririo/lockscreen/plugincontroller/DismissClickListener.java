/*
 * Closes the dialog whichever button is pressed; the creating DrawerLimitDialog is kept in owner.
 */
package com.evririo.lockscreen.plugincontroller;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final DrawerLimitDialog owner;
	
	DismissClickListener(DrawerLimitDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
