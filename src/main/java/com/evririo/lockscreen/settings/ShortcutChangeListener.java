/*
 * Applies the shortcut picked in AppSelectDialog to the repository held by
 * ShortcutSettingsActivity. An empty pick removes whatever occupies the slot. An app pick replaces
 * it and gets a status derived from other slots with the same package, the white-app check and
 * hideChecked. In both cases the list adapter is refreshed and the missed-notification tracker
 * saves the checked packages from the repository.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;

import com.evririo.lockscreen.accessibility.AccessibilityDialog;
import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.settings.ShortcutItem.ShortcutStatus;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.List;

class ShortcutChangeListener implements AppSelectDialog.ShortcutCallback{
	final ShortcutSettingsActivity settingsActivity;
	final Context context;
	final boolean hideChecked;
	final ShortcutListAdapter refresher;

	ShortcutChangeListener(final ShortcutSettingsActivity settingsActivity,
			final Context context, final boolean hideChecked,
			final ShortcutListAdapter refresher) {
		this.settingsActivity = settingsActivity;
		this.context = context;
		this.hideChecked = hideChecked;
		this.refresher = refresher;
	}

	@Override
	public void onShortcutSelected(ShortcutItem shortcut) {
		// A slot is identified by category plus order.
		ShortcutItem oldShortcut = settingsActivity.shortcutRepository.getShortcut(shortcut.getCategory(), shortcut.getOrder());
		if (shortcut.isEmpty()) {
			if (oldShortcut != null) {
				settingsActivity.shortcutRepository.removeShortcut(oldShortcut);
				// The package stops being tracked only when no other slot still holds it.
				if (!settingsActivity.shortcutRepository.hasShortcut(oldShortcut.getPackageName())) {
       				MissedNotificationTracker.getInstance().removePackage(oldShortcut.getPackageName());
				}
			}
		} else {
			List<ShortcutItem> withSameName = settingsActivity.shortcutRepository.getShortcutsByName(shortcut.getPackageName());
			boolean isWhiteApp = AppUtils.isWhiteApp(context, shortcut.getPackageName());
			ShortcutStatus status;
			// A package used nowhere else is Checked only if it is a white app and hideChecked is
			// false; otherwise it is Disabled. A package already present copies the first match's
			// status, so all slots for one package agree.
			if (withSameName.isEmpty()) {
    			if (isWhiteApp && !hideChecked) {
		        	status = ShortcutStatus.Checked;
		        } else {
		        	status = ShortcutStatus.Disabled;
		        }
			    // The accessibility dialog appears only for a Checked result on first run.
			    if (status == ShortcutStatus.Checked && AppUtils.isFirstRun(context)) {
					new AccessibilityDialog(context).show();
				}
			} else {
				status = withSameName.get(0).getStatus();
			}
			shortcut.setStatus(status);
			// Remove old first
			settingsActivity.shortcutRepository.removeShortcut(oldShortcut);
			// The hasShortcut check runs after the removal, so it sees whether any other slot
			// still holds the old package.
			if (oldShortcut != null && !oldShortcut.isEmpty() && !settingsActivity.shortcutRepository.hasShortcut(oldShortcut.getPackageName())) {
	        	MissedNotificationTracker.getInstance().removePackage(oldShortcut.getPackageName());
			}
			// Then add
			settingsActivity.shortcutRepository.replaceShortcut(shortcut);
			// Mark the replaced item as disabled
			if (oldShortcut != null) {
				// The removed object itself is also marked Disabled, beyond being dropped from the
				// repository.
				oldShortcut.setStatus(ShortcutStatus.Disabled);
			}
		}
		// Both branches end here, refreshing the list and saving checked packages from the updated
		// repository.
		refresher.update();
    	MissedNotificationTracker.getInstance().saveCheckedPackages(settingsActivity.shortcutRepository);
	}
}
