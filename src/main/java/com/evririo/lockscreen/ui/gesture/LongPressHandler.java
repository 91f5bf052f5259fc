/*
 * Main-looper Handler that receives the long-press message TouchGestureController posts on
 * touch-down. If a long-press listener is set, it ends the press and notifies that listener.
 */
package com.evririo.lockscreen.ui.gesture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LongPressHandler extends Handler {

    public static final int LONG_PRESS = 45071;

    final TouchGestureController controller;

    LongPressHandler(TouchGestureController controller, Looper mainLooper) {
        super(mainLooper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LONG_PRESS:
                if (controller.longPressListener != null) {
                    controller.clear();
                    controller.longPressListener.onLongPress(controller.target);
                    // Set after clear, because clear resets it, so the following touch events
                    // still report as consumed.
                    controller.longPressFired = true;
                }
                break;
        }
    }
}
