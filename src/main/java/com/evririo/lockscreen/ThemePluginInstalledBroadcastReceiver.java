/*
 * On a package install, selects and opens a newly added theme package whose name starts with the
 * theme prefix and which is not already the selected theme. Both steps are skipped when the
 * install replaces an existing package, but analytics still records the theme. If the installed
 * package is the base lock screen package and the Lockscreen instance is enabled, this receiver
 * disables it asynchronously.
 */
package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.theme.ThemeManager;

public class ThemePluginInstalledBroadcastReceiver extends BroadcastReceiver {

	private void launchPluginApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String intentAction = intent.getAction();
		Uri uri = intent.getData();
		String packageName = uri.getSchemeSpecificPart();

		if (intentAction != null
				&& intentAction.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED")) {
			String currentTheme = null;
			if (ThemeManager.getInstance() != null) {
				currentTheme = ThemeManager.getInstance().getSelectedPackage();
				AnalyticsTracker analytics = AnalyticsTracker
						.getInstance(context);
				// If it's a theme plugin
				if (packageName.startsWith("com.evririo.lockscreen.theme")) {
					// Does nothing when no theme is selected yet, or when the installed package is
					// already the selected one.
					if (currentTheme != null
							&& uri != null
							&& !(currentTheme
									.equalsIgnoreCase(packageName))) {
						// The event is also fired when an app is replaced;
						// updates are not installed as a new theme
						boolean replacing = intent.getBooleanExtra(
								Intent.EXTRA_REPLACING, false);
						// EXTRA_REPLACING is true for updates, so an updated theme is not selected
						// or launched again.
						if (!replacing) {
							// Install the theme
							ThemeManager.getInstance().selectTheme(packageName,
									context.getApplicationContext());
							launchPluginApp(context, packageName);
						}

						/* Track the installed theme */
						analytics.trackInstalledTheme(packageName);
					}
				}
			}
			// This check runs for any added package, whether or not ThemeManager exists.
			if (packageName.equals("com.evririo.lockscreen")) {
				Lockscreen lockscreen = Lockscreen.getInstance();
				if (lockscreen != null && lockscreen.isEnabled()) {
					lockscreen.setEnabledAsync(false, null);
				}
			}

		}
	}
}
