/*
 * Handles a choice in the theme options dialog by asking ThemeSettingsActivity to uninstall the
 * theme this listener was built for. The chosen item index is not checked, so every option leads
 * to uninstall.
 */
package com.evririo.lockscreen.settings;

import android.content.DialogInterface;

import com.evririo.lockscreen.theme.ThemeInfo;

class ThemeDialogClickListener implements DialogInterface.OnClickListener {
	final ThemeSettingsActivity themeActivity;
	final ThemeInfo theme;

	ThemeDialogClickListener(final ThemeSettingsActivity activity, final ThemeInfo theme) {
		this.themeActivity = activity;
		this.theme = theme;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {

		//Uninstall option
		themeActivity.uninstallTheme(theme);
	}
}
