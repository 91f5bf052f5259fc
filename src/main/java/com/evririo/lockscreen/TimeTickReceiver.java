package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered while the lock screen is resumed: each minute tick refreshes the widgets and redraws
 * the surface, so the clock shows the new time.
 */
class TimeTickReceiver extends BroadcastReceiver {
    final LockerActivity activity;

    TimeTickReceiver(LockerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.invalidate();
    }
}
