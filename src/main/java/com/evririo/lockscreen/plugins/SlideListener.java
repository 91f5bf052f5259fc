package com.evririo.lockscreen.plugins;

/**
 * Interface to get notifications on slide
 */
public interface SlideListener {
    /**
     * This method is called when user has slid to {@code i}
     * @param i index to which user has slid
     */
    void onSlide(int i);
}
