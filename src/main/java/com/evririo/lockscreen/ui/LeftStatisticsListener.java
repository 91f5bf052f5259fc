package com.evririo.lockscreen.ui;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

/**
 * Completion callback given to the left swipe handle; it logs an unlock-slider event with false
 * and the overlay's current directionReversed value, and does nothing when LockerActivity has no
 * statistics.
 */
class LeftStatisticsListener implements AnalyticsTracker.Listener {
    final UnlockOverlay outer;

    LeftStatisticsListener(UnlockOverlay outer) {
      this.outer = outer;
    }

    @Override
    public void onComplete() {
        AnalyticsTracker statistics = LockerActivity.getStatistics();
        if (statistics != null) {
            statistics.trackUnlockSlider(false, outer.directionReversed);
        }
    }
  }
