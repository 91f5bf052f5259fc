package com.evririo.lockscreen.launcher2;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

/**
 * Popup listener for call items. Records an open-contacts event under "2nd level", and does
 * nothing when there is no tracker.
 */
class PanelStatsListener implements AnalyticsTracker.Listener
{
    final PanelManager panel;
    PanelStatsListener(final PanelManager panel){
        this.panel=panel;
    }

    @Override
    public void onComplete() {
        AnalyticsTracker tracker = LockerActivity.getStatistics();
        //Statistics on click
        if(tracker != null){
            tracker.trackOpenContacts("2nd level");
        }
    }
}
