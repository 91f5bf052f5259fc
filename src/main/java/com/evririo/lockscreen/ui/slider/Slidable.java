/*
 * Contract for slider layers that receive drag offsets and page changes as a SwipeListener, handle
 * touches, and are given a side, plugin, current screen and height before being drawn.
 */
package com.evririo.lockscreen.ui.slider;

import android.graphics.Canvas;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.ui.gesture.TouchHandler;

/**
 * interface for slidable items
 */
interface Slidable extends SwipeController.SwipeListener, TouchHandler {

    void setSide(SliderView.Side side);

    void setDelegate(TouchHandler handler);

    void setCurrentScreen(int index);

    void setPlugin(ILockScreenPlugin plugin);

    void draw(Canvas canvas);

    int getCurrentIndex();

    void setHeight(int height);
}
