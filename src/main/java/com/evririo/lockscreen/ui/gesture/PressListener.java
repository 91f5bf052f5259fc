/*
 * Told when a touch goes down and when a pressed touch comes up.
 */
package com.evririo.lockscreen.ui.gesture;

public interface PressListener {

    public void onPress();

    public void onRelease();
}
