package com.evririo.lockscreen.ui.gesture;

import android.view.MotionEvent;

public interface TouchHandler {

    /**
     * Returns true when the event was consumed as part of a gesture.
     */
    public boolean onTouchEvent2(MotionEvent event);

    public void cancel();
}
