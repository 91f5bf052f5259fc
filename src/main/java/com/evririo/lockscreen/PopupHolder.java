package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered while the lock screen is resumed: when the system closes its dialogs (e.g. on the
 * home key), the lock screen's popup is shown again.
 */
class PopupHolder extends BroadcastReceiver {
    final LockerActivity activity;

    PopupHolder(LockerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handler.post(new ShowPopupTask(this));
    }
}
