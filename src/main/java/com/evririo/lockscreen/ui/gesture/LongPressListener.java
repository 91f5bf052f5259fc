/*
 * Called with the controller's target once a touch stays down for 1500 ms.
 */
package com.evririo.lockscreen.ui.gesture;

public interface LongPressListener<ControlledType> {

    public void onLongPress(Object target);
}
