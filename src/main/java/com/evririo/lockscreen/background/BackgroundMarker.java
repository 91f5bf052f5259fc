package com.evririo.lockscreen.background;

/**
 * Marker interface.
 */
public interface BackgroundMarker {

}
