/*
 * Dismisses the tutorial dialog when the call state leaves idle, that is on ringing or off-hook; a
 * return to idle does nothing.
 */
package com.evririo.lockscreen;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class TutorialPhoneStateListener extends PhoneStateListener {
    /** Referenced dialog instance. */
    final TutorialDialog dialog;

    TutorialPhoneStateListener(TutorialDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onCallStateChanged(int state, String incomingNumber) {
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            dialog.dismiss();
        }
    }
}
