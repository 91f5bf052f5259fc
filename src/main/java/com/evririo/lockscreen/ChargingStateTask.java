/*
 * Hands a charging state to the receiver's battery listener on the handler thread, then asks the
 * receiver's view to redraw; with no listener it does nothing.
 */
package com.evririo.lockscreen;

class ChargingStateTask implements Runnable {
    final int state;
    final BatteryStateReceiver receiver;

    ChargingStateTask(BatteryStateReceiver receiver, int state) {
        this.receiver = receiver;
        this.state = state;
    }

    @Override
    public void run() {
        if (receiver.listener != null)
        {
            receiver.listener.onChargingStateChanged(state);  
            // Tell the view to redraw itself
            receiver.view.invalidate();
        }
    }
}
