package com.evririo.lockscreen.ui;

/**
 * Receives press, release and move events as integer coordinates. Each callback returns whether it
 * consumed the event.
 */
public interface PointerListener {
    /**
     * Called when the pointer is pressed
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @return true when event has been handled, else false
     */
    public boolean onPressed(int x, int y);

    /**
     * Called when the pointer is released
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @return true when event has been handled, else false
     */
    public boolean onReleased(int x, int y);

    /**
     * Called when the pointer is moved
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @return true when event has been handled, else false
     */
    public boolean onMoved(int x, int y);
}
