/*
 * Produces an integer that moves from one value to another over a fixed duration measured by the
 * wall clock, shaped by an optional Interpolator. A run can start now or at a given time, and it
 * either stops at the end or repeats. A listener is told when a run starts and when it stops.
 */
package com.evririo.lockscreen.ui.animation;

import android.view.animation.Interpolator;

public class TimedAnimation {

    public interface Listener {
        void onStart(TimedAnimation anim);
        void onStop(TimedAnimation anim);
    }

    private long startTime, duration;
    private int from, to;
    private boolean running = false;
    private Listener listener;
    private boolean repeat;
    private Interpolator mInterpolator;

    public TimedAnimation(long duration, Interpolator interpolator) {
        this.duration = duration;
        mInterpolator = interpolator;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    private void notifyStop() {
        if (listener != null) {
            listener.onStop(this);
        }
    }

    private void notifyStart() {
        running = true;

        if (listener != null) {
            listener.onStart(this);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getValue() {
        long curTime = System.currentTimeMillis();

        // When the start time is in the future, the value holds at from.
        if (curTime < startTime) {
            return from;
        }

        long elapsedTime = curTime - startTime;

        if (elapsedTime >= duration) {
            // Each wrap moves the start forward by one duration and checks again. For example,
            // with a start of 1000, a duration of 300 and the time at 1700, the start moves to
            // 1300 and then 1600, leaving 100 ms elapsed, which is a third of the way.
            if (repeat) {
                long newStartTime = curTime - (elapsedTime - duration);
                startTime = newStartTime;
                return getValue();
            } else {
                // A run that does not repeat stops at the end and notifies the listener on each
                // call past that point.
                stop();
                return to;    
            }
        }

        float percents = (float) elapsedTime / duration;

        if (mInterpolator != null) {
            percents = mInterpolator.getInterpolation(percents);
        }

        return from + (int) ((to - from) * percents);
        
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * startAt and start are ignored while the animation is running, so the current timing is kept.
     */
    public void startAt(long time) {
        if (!this.running) {
            this.startTime = time;
            notifyStart();
        }
    }

    public void setRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public void start() {
        startAt(System.currentTimeMillis());
    }

    public void stop() {
        this.running = false;
        notifyStop();
    }
}
