/*
 * Opens an AppSelectDialog for the shortcut slot tapped in a list. It passes the settings
 * activity's shortcut repository and the callback that will receive the chosen shortcut. The
 * tapped row must hold a ShortcutItem, since it is cast directly.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class ShortcutItemClickListener2 implements AdapterView.OnItemClickListener {
	final ShortcutSettingsActivity settingsActivity;
	final Activity activity;
	final AppSelectDialog.ShortcutCallback listener;

	ShortcutItemClickListener2(final ShortcutSettingsActivity settingsActivity,
			final Activity activity, final AppSelectDialog.ShortcutCallback listener) {
		this.settingsActivity = settingsActivity;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShortcutItem shortcutItem = (ShortcutItem) parent.getItemAtPosition(position);
		final Dialog dialog = new AppSelectDialog(activity, shortcutItem, settingsActivity.shortcutRepository, listener);
		dialog.show();
	}
}
