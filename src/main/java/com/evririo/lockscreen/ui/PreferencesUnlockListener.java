package com.evririo.lockscreen.ui;

import android.content.Intent;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

/**
 * Unlock action of the settings icon: it starts PreferencesActivity with extra_is_from_launcher
 * set to false, then logs the settings-from-lock-screen event and marks the locker as not visible.
 */
class PreferencesUnlockListener implements UnlockerView.UnlockListener {
    final UnlockOverlay outer;

    PreferencesUnlockListener(UnlockOverlay outer) {
      this.outer = outer;
    }

    @Override
    public void unlock() {
        Intent intent = new Intent(outer.mContext, PreferencesActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when mContext is not an Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_is_from_launcher", false);
        outer.mContext.startActivity(intent);

        AnalyticsTracker.getInstance(outer.mContext).trackSettingFromLockScreen();
        LockerActivity.setLockerVisible(false);
    }
  }
