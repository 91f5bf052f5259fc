/*
 * Handler that maps a message's what value to a BatteryListener.Action and calls updateWidgets for
 * UPDATE_WIDGETS.
 */
package com.evririo.lockscreen.searchwidget;

import android.os.Handler;
import android.os.Message;

class WidgetMessageHandler extends Handler {

    final BatteryListener owner;

    WidgetMessageHandler(BatteryListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is used as the enum ordinal; a value outside the range throws
        // ArrayIndexOutOfBoundsException.
        final BatteryListener.Action action = BatteryListener.Action.values()[msg.what];
        switch (action) {
        case UPDATE_WIDGETS:
            owner.updateWidgets();
            break;
        // All other actions are ignored.
        default:
            break;
        }
    }
}
