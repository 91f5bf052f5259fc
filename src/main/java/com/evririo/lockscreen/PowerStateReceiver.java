package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by BatteryStateReceiver while on battery: hands each battery-changed intent to its
 * listener.
 */
class PowerStateReceiver extends BroadcastReceiver {
    final BatteryStateReceiver receiver;

    PowerStateReceiver(BatteryStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new DispatchIntentTask(receiver, intent).run();
    }
}
