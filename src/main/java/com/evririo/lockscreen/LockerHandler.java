/*
 * Handler bound to the locker activity that shows a RatingDialog carried in a message; other what
 * codes are ignored.
 */
package com.evririo.lockscreen;

import android.os.Handler;
import android.os.Message;

import com.evririo.lockscreen.settings.RatingDialog;

class LockerHandler extends Handler {
    final LockerActivity activity;

    LockerHandler(LockerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // For this code, msg.obj must be a RatingDialog, or the cast throws.
        case 1707:
            ((RatingDialog) msg.obj).show();
            break;
        }
    }
}
