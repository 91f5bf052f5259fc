package com.evririo.lockscreen.ui.slider;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A very simple class that tracks the progress of some animation, in the range [0..1]
 * Does not contain the target values: use the progress value to adjust the animation yourself.
 */
public class Tween {
    private Interpolator mInterpolator = new LinearInterpolator();
    private long duration = 1000;

    private long startTime;
    private boolean running = false;
    private OnFinishListener listener;

    public Tween() {
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies the listener only on the running-to-stopped change, so repeated calls notify once.
     * The progress is forced to -1 either way.
     */
    public void finish() {
        if (running) {
            running = false;
            if(listener != null)
                listener.onFinish();
        }
        if(startTime >= 0)
            startTime = -1; // Force progress value to be -1
    }
    /**
     * Returns true if the animation is running
     */
    synchronized public boolean isRunning() {
        return running;
    }

    /**
     * Returns the current progress for the animation.  Returns -1 if the animation isn't running.
     */
    synchronized public float getProgress() {
        // A negative startTime means stopped or finished.
        if (startTime < 0)
            return -1f;
        // Fraction of the duration elapsed. For example, 150 ms into a 300 ms run gives 0.5.
        float p = (System.currentTimeMillis() - startTime) / (float)duration;
        // A negative fraction means the clock moved back. Either way the run ends and returns its
        // final value once, then -1 from then on.
        if (p >= 1.0f || p < 0.0f) {
            finish();
            p = 1.0f;
        }
        return mInterpolator.getInterpolation(p);
    }

    public Tween setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Restarts the timer even if a run is already in progress. The earlier run's listener is not
     * called.
     */
    synchronized public void start() {
        running = true;
        startTime = System.currentTimeMillis();
    }

    /**
     * The progress value associated with this animation will be -1 when the startTime is negative. This
     * property is used to "stop" the animation without invoking the listener.
     */
    public void stop() {
        // running stays true until start or finish, so isRunning can report true while getProgress
        // returns -1.
        startTime = -1;
    }

    public interface OnFinishListener {
        public void onFinish();
    }
}
