/*
 * Decides whether another lock-screen drawer may be enabled, and shows the dialog that explains
 * the limit. canAddDrawer compares the number of plugins enabled in preferences with the maximum
 * from IconHelper. showTooManyDrawersDialog displays that same maximum with a single neutral
 * button that dismisses it.
 */
package com.evririo.lockscreen.plugincontroller;

import android.app.AlertDialog;
import android.content.Context;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.ui.util.IconHelper;

public class DrawerLimitDialog {
	private static DrawerLimitDialog instance = null;
	
	private DrawerLimitDialog() {
	}
	
	/**
	 * Created on the first call and reused afterwards; the object holds no fields of its own.
	 */
	public static DrawerLimitDialog getInstance() {
		if (instance == null) {
			instance = new DrawerLimitDialog();
		}
		
		return instance;
	}
	
	private int countEnabledPlugins(Context context) {
		int counter = 0;
		
		LockscreenApp application = LockscreenApp.getInstance();
		for (ILockScreenPlugin plugin : application.getPlugins()) {
			if (PluginSettingActivity.isPluginEnabledInPrefs(context, plugin)) {
				counter++;
			}
		}
		
		return counter;
	}
	
	public void showTooManyDrawersDialog(Context context) {
		final int maxPlugins = IconHelper.getMaxPluginsInLocker(context);
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.dialog_too_many_drawers_title))
			.setMessage(context.getString(R.string.dialog_too_many_drawers_message, maxPlugins))
			.setNeutralButton(R.string.dialog_too_many_drawers_button_text, new DismissClickListener(this)).show();
	}
	
	public boolean canAddDrawer(Context context) {
		final int enabledPlugins = countEnabledPlugins(context);
		final int maxPlugins = IconHelper.getMaxPluginsInLocker(context);

		// The comparison is strict: with a maximum of 5, four enabled plugins allow one more
		// drawer and five do not.
		return enabledPlugins < maxPlugins;
	}
}
