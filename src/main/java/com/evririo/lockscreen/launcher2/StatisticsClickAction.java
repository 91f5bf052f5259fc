/*
 * Listens for AnalyticsTracker to report completion and then records which panel an app was opened
 * from. The tracking call is chosen by the panel category given at construction.
 */
package com.evririo.lockscreen.launcher2;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.statistics.AnalyticsTracker.Listener;

/**
 * This class is used to track statistics for different panels
 *
 */
class StatisticsClickAction implements Listener {

    final PanelManager host;
    final PanelCategory type;
    final String packageName;

    StatisticsClickAction(PanelManager manager, PanelCategory type, String pkg) {
        this.host = manager;
        this.type = type;
        this.packageName = pkg;
    }

    @Override
    public void onComplete() {
        AnalyticsTracker stats = LockerActivity.getStatistics();

        // Nothing is tracked when LockerActivity has no statistics instance.
        if (stats != null) {
            // Contact, Text, Apps and Camera each map to one call: Text goes to trackOpenMyApps
            // and Apps to trackOpenRecentApps. Any other category records nothing.
            switch (type) {
                case Contact:
                    stats.trackOpenContacts(packageName);
                    break;

                case Text:
                    stats.trackOpenMyApps(packageName);
                    break;

                case Apps:
                    stats.trackOpenRecentApps(packageName);
                    break;

                case Camera:
                    stats.trackOpenCameraApps(packageName);
                    break;

                default:
                    break;
            }
        }
    }
}
