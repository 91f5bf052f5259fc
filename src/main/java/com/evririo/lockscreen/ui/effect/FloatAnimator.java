/*
 * Time-based float tween. start records the wall clock and fires onStart. Each getValue call then
 * derives the value from elapsed time, optionally reshaped by the Interpolator, and calls finish
 * once the duration has passed.
 */
package com.evririo.lockscreen.ui.effect;

import android.view.animation.Interpolator;

public class FloatAnimator {

    public interface AnimationListener {

        public void onStart(FloatAnimator animator);

        public void onEnd(FloatAnimator animator);
    }

    private long duration;

    private long startTime;

    private float startValue;

    private float endValue;

    private boolean running = false;

    private AnimationListener listener;

    private Interpolator mInterpolator;

    public FloatAnimator(long duration) {
        this.duration = duration;
    }

    private void finish() {
        running = false;
        if (listener != null) {
            listener.onEnd(this);
        }
    }

    private void notifyStarted() {
        if (listener != null) {
            listener.onStart(this);
        }
    }

    public void setRange(float startValue, float endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * This method does not check running. Before any start, startTime is 0, so endValue comes
     * back. Every call past the duration calls finish again, so onEnd fires on each such call.
     */
    public float getValue() {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - startTime;
        if (elapsedTime >= duration) {
            finish();
            return endValue;
        }
        // For example, a duration of 300 with 150 ms elapsed gives 0.5, so a range of 0 to 100
        // yields 50 without an interpolator.
        float progress = elapsedTime / (float)duration;
        if (mInterpolator != null) {
            progress = mInterpolator.getInterpolation(progress);
        }
        return startValue + (endValue - startValue) * progress;
    }

    public void setInterpolator(Interpolator mInterpolator) {
        this.mInterpolator = mInterpolator;
    }

    public void start() {
        // A start while running is ignored, so a restart needs stop first.
        if (!running) {
            running = true;
            startTime = System.currentTimeMillis();
            notifyStarted();
        }
    }

    public void stop() {
        finish();
    }
}
