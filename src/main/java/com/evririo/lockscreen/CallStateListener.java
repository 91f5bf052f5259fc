/*
 * Dismisses the activity's popup while a call rings or is active, and shows it again on return to
 * idle.
 */
package com.evririo.lockscreen;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
    private boolean hiddenByCall = false;

    final LockerActivity activity;

    CallStateListener(LockerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            activity.popup.dismiss();
            hiddenByCall = true;
        } else if (hiddenByCall) {
            activity.popup.show();
            hiddenByCall = false;
        }
    }
}
