/*
 * Builds a ReferralReceiver.ReferralSettings from the stored context when run; the new object is
 * not kept.
 */
package com.evririo.lockscreen;

import android.content.Context;

class ReferralTask implements Runnable {
    final ReferralReceiver receiver;
    final Context context;

    ReferralTask(ReferralReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override public void run() {
        new ReferralReceiver.ReferralSettings(context);
    }

}
