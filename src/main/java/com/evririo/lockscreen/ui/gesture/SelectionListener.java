/*
 * Called with the controller's target when a press ends without scrolling.
 */
package com.evririo.lockscreen.ui.gesture;

public interface SelectionListener<ControlledType> {

    public void onSelect(Object target);
}
