/*
 * Touch handler that also exposes a GestureController typed by its parent.
 */
package com.evririo.lockscreen.ui.gesture;

public interface GestureHost<ParentType> extends TouchHandler {

    public GestureController<ParentType> getGestureController();
}
