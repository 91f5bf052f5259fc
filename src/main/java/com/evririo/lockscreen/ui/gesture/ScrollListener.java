/*
 * Receives per-move scroll deltas, the velocity at release, and each touch-down.
 */
package com.evririo.lockscreen.ui.gesture;

public interface ScrollListener {

    public void onScroll(int delta);

    public void onFling(int dragFromX, int dragFromY, int velX, int velY);

    public void onPress();
}
