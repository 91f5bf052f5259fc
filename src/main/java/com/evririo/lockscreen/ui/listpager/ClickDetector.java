/*
 * Decides whether a touch sequence is a click: on ACTION_UP the pointer must lie within 10 px of
 * the ACTION_DOWN point on both axes and less than 1000 ms of wall-clock time must have passed,
 * and only then is the listener called.
 */
package com.evririo.lockscreen.ui.listpager;

import android.view.MotionEvent;

/**
 * Detects accurate clicks according to various params.
 */
public class ClickDetector {
    public interface ClickListener {
        void onClick();
    }

    private ClickListener owner;
    private final long holdTimeMs = 1000;
    private final long touchSlop = 10;
    private float downX;
    private float downY;
    private long downTime;

    public ClickDetector(final ClickListener owner) {
        this.owner = owner;
    }

    public boolean handleTouch(final MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            downTime = System.currentTimeMillis();
            break;
        case MotionEvent.ACTION_UP:
            final boolean clickX = Math.abs(event.getX() - downX) < touchSlop;
            final boolean clickY = Math.abs(event.getY() - downY) < touchSlop;
            final boolean clickTime = ((System.currentTimeMillis() - downTime) < holdTimeMs);
            if (clickX && clickY && clickTime) {
                owner.onClick();
            }
        }
        // Returns false for every event, so the caller never treats the sequence as consumed.
        return result;
    }
}
