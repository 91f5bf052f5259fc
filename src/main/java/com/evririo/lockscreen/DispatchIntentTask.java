/*
 * Passes a battery intent to the receiver's listener on the handler thread. The listener is read
 * when the task runs, so a listener set after posting still gets the intent.
 */
package com.evririo.lockscreen;

import android.content.Intent;

class DispatchIntentTask implements Runnable {
    final Intent intent;
    final BatteryStateReceiver receiver;

    DispatchIntentTask(BatteryStateReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (receiver.listener != null)
            receiver.listener.onBatteryChanged(intent);
    }
}
