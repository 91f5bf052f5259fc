/*
 * Interpolates an integer linearly between two values over a duration, forward or in reverse,
 * using times given by the caller. start can be called while the value is still running to reverse
 * direction from the current value without a jump. A one-shot listener fires when a run completes
 * and is then dropped. The public methods that read or change the timing state are synchronized.
 */
package com.evririo.lockscreen.ui.animation;

public class AnimatedValue {

    public interface OnFinishListener {
        void onFinish();
    }

    private int startValue;
    private int endValue;
    private long duration;
    private boolean running = false;
    private long startTime;
    private OnFinishListener listener;
    private boolean reverse = false;

    /**
     * Before the start time it returns startValue and after the end it returns endValue; reaching
     * the end stops the run and calls the listener once.
     */
    private int interpolateForward(long currentTime) {
        if ( !running ) {
            return endValue;
        }

        double rel = ((double)currentTime - startTime) / duration;

        if ( rel <= 0 ) {
            return startValue;
        }

        if ( rel >= 1 ) {
            running = false;
            if ( listener != null ) {
                listener.onFinish();
                listener = null;
            }
            return endValue;
        }

        return (int)((endValue - startValue) * rel + startValue);
    }

    private int interpolateBackward(long currentTime) {
        if ( !running ) {
            return startValue;
        }

        double rel = ((double)currentTime - startTime) / duration;

        if ( rel <= 0 ) {
            return endValue;
        }

        if ( rel >= 1 ) {
            running = false;
            if ( listener != null ) {
                listener.onFinish();

                listener = null;
            }
            return startValue;
        }

        // Runs from endValue back to startValue; at halfway with 0 and 100 it returns 50.
        return (int)(endValue - (endValue - startValue) * rel);
    }

    public synchronized void setRange(long duration, int startValue, int endValue) {
        this.duration = duration;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    /**
     * When a run is restarted, startTime is moved back so the new direction resumes from the
     * current value. With 0 to 100 over 1000 ms, at value 30 going forward, reversing gives
     * forwProgress 0.7, so startTime becomes time - 700, and backward interpolation then yields
     * 100 - 100 * 0.7 = 30.
     */
    public synchronized void start(long time, boolean reverse) {
        if ( running ) { //restarting
            //Remember current value
            int curValue = getValue(time);

            //calc forward progress
            double forwProgress = ((double)endValue - (double)curValue) / (endValue - startValue);
            //calc backward progress
            double backProgress = ((double)startValue - (double)curValue) / (startValue - endValue);

            //calculate offset as a coeff of total anim time
            double offsetProgress = reverse ? forwProgress : backProgress;

            //this will "move" time to the requested position
            time -= offsetProgress * duration;
        }

        this.reverse = reverse;
        this.startTime = time;
        this.running = true;
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized int getValue(long time) {
        // If it was never started or has no duration, it returns full alpha, 0xff.
        if ( startTime == 0 || duration == 0 ) {
            return 0xff;
        }

        if( !reverse ) {
            return interpolateForward(time);
        } else {
            return interpolateBackward(time);
        }
    }

    public synchronized boolean isReverse() {
        return reverse;
    }
}
