/*
 * Configures a gesture detector with the one direction whose drags count as scrolls, plus
 * listeners for scroll, press and selection. Events arrive through TouchHandler.
 */
package com.evririo.lockscreen.ui.gesture;

public interface GestureController<ControlledType> extends TouchHandler {

    public enum Direction {
        HORIZONTAL, VETICAL, NONE
    }

    public void setDirection(Direction direction);

    public void setScrollListener(ScrollListener scrollListener);

    public void setPressListener(PressListener pressListener);

    public void setSelectionListener(SelectionListener<ControlledType> selectionListener);
}
