package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.ui.gesture.TouchHandler;

/**
 * A touch-handling pager that reports swipes to a SwipeListener and can be sized, sided, reset and
 * asked whether it is busy.
 */
public interface ScreenController extends TouchHandler {

    void setListener(SwipeController.SwipeListener listener);

    void setSide(SliderView.Side type);

    void setSelected(int index);

    boolean isBusy();

    void resetState();

    void setSize(int width, int height);

}
