/*
 * Completion callback that records a sound change with the lock screen's analytics tracker, doing
 * nothing when the activity has no tracker.
 */
package com.evririo.lockscreen.ui;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

class StatisticsSessionListener implements AnalyticsTracker.Listener {
    final VolumeSliderController owner;
    
    StatisticsSessionListener(VolumeSliderController owner) {
        this.owner = owner;
    }
    
    @Override
    public void onComplete() {
        final AnalyticsTracker stats = LockerActivity.getStatistics();
        
        if (stats != null) {
            stats.trackSoundChange();
        }
    }
}
