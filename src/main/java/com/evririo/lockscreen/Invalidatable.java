package com.evririo.lockscreen;

/**
 * An interface for something that should be re-drawn (eg. View)
 */
public interface Invalidatable {
    /**
     * Called after a charging state callback to request a redraw.
     */
    public void invalidate();
}
