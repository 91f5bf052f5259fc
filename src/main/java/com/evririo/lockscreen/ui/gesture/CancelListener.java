/*
 * Run by TouchGestureController.cancel after it clears a press that was still active.
 */
package com.evririo.lockscreen.ui.gesture;

public interface CancelListener<ControlledType> {

    public void onCancel();
}
