package com.evririo.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssFeedManager;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.theme.ThemeManager;

/**
 * An app removal broadcast receiver for this application.
 * </br>
 * This broadcast receiver detects any {@link Intent#ACTION_PACKAGE_REMOVED} actions and executes the following
 * operations:
 * <li> Updates the missed notifications of the removed package</li>
 * <li> If the removed app was the selected Theme, resets the theme to the default one</li>
 * <li> If the removed app was a plugin, removes its preference and RSS feeds</li>
 * <li> Tracks the removal of themes and plugins</li>
 */
public class AppRemoveBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ( action == null )
			return;

		// Literal value of Intent.ACTION_PACKAGE_REMOVED, compared ignoring case.
		if (action.equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

			// The data URI has the form "package:<name>"; dropping the scheme prefix leaves the
			// bare package name.
			String packageName = intent.getData().toString().replace("package:", "");
			MissedNotificationTracker missedNot = MissedNotificationTracker.getInstance();
			// removePackage returns true when the package had missed notifications; this receiver
			// only ever sets the global flag, never clears it.
			boolean hasMissedNotification = missedNot.removePackage(packageName);
			if (hasMissedNotification) {
				MissedNotificationTracker.setHasMissedNotification(true);
			}
			
			/** Getting the package name from the intent that called this method */
			String removedPackage = null;
			Uri data = intent.getData();
			if (data != null) {
				// Yields the same bare package name as the string replace above.
				removedPackage = data.getSchemeSpecificPart();
			}

			if (removedPackage != null) {
				AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);
				/** If the removed package was a theme */
				if (removedPackage.startsWith("com.evririo.lockscreen.theme")) {

					String selectedPackage = ThemeManager.getInstance().getSelectedPackage();
					// A theme removal is tracked only while some theme is selected, and the reset
					// happens only when the removed one was the selected one.
					if (selectedPackage != null) {
						if (selectedPackage.equalsIgnoreCase(removedPackage)) {
							ThemeManager.getInstance().resetToDefault();
						}
					
						analyticsTracker.trackUninstalledTheme(removedPackage);
					}
				}

				/** If the removed package was a plugin's package */
				if (removedPackage.startsWith("com.evririo.lockscreen.plugins")) {
					// The preference file is named after the plugin package; only the entry with
					// that same key is removed.
					SharedPreferences sharedPreferences = context.getSharedPreferences(removedPackage, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.remove(removedPackage). commit();
					/** Removing any RSS feed associated with that package */
					RssFeedManager feedManager = new RssFeedManager(context, -1);
					feedManager.removeFeed(removedPackage);
					
					analyticsTracker.trackUninstallPlugin(removedPackage);
				}
			}

		}

	}

}
