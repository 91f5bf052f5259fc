/*
 * Moves a point linearly from a start to an end position over a fixed duration, timed by the wall
 * clock, with an optional Interpolator shaping the progress. start records the clock once, and
 * getPoint then computes the position each time it is called.
 */
package com.evririo.lockscreen.ui.animation;

import android.graphics.Point;
import android.view.animation.Interpolator;

public class PointAnimation {
    private int startX, endX, startY, endY;
    private long startTime, duration;
    /**
     * The same Point object is returned from every getPoint call, so callers must copy it to keep
     * a value.
     */
    private Point point = new Point();
    private boolean running = false;
    private Listener listener;
    private Interpolator mInterpolator;

    public interface Listener {
        void onStart(PointAnimation anim);
        void onStop(PointAnimation anim);
    }

    public PointAnimation(long duration, Interpolator interpolator) {
        this.duration = duration;
        mInterpolator = interpolator;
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

    public void setRange(int startX, int endX, int startY, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public Point getPoint() {
        // This must follow start, because startTime is 0 until then and the elapsed time would be
        // huge, which jumps straight to the end.
        long elapsedTime = System.currentTimeMillis() - startTime;
        
        // Any call at or past the end calls stop, which notifies the listener, and returns the end
        // point.
        if (elapsedTime >= duration) {
            stop();
            point.set(endX, endY);
            return point;
        }

        float percents = (float) elapsedTime / duration;

        if (mInterpolator != null) {
            percents = mInterpolator.getInterpolation(percents);
        }

        int x = startX + (int) ((endX - startX) * percents);
        int y = startY + (int) ((endY - startY) * percents);
        
        point.set(x, y);

        return point;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        // A call while the animation is running is ignored and does not restart the clock.
        if (!running) {
            startTime = System.currentTimeMillis();
            notifyStart();
        }
    }

    public void stop() {
        this.running = false;
        notifyStop();
    }
}
