package com.evririo.lockscreen.ui;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

/**
 * Completion callback given to the left swipe handle as its second listener; it logs an
 * unlock-slider event with true and the overlay's current directionReversed value, and does
 * nothing when statistics are absent.
 */
class RightStatisticsListener implements AnalyticsTracker.Listener {
    final UnlockOverlay outer;

    RightStatisticsListener(UnlockOverlay outer) {
      this.outer = outer;
    }

    @Override
    public void onComplete() {
        AnalyticsTracker statistics = LockerActivity.getStatistics();
        if (statistics != null) {
            statistics.trackUnlockSlider(true, outer.directionReversed);
        }
    }
  }
