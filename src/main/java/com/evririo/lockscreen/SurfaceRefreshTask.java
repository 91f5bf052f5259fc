/*
 * Running it pauses the given DrawThread; the stored LockerActivity is kept but is not used by
 * run.
 */
package com.evririo.lockscreen;

import com.evririo.lockscreen.surface.DrawThread;

class SurfaceRefreshTask implements Runnable {
    final DrawThread surface;
    final LockerActivity activity;

    SurfaceRefreshTask(LockerActivity activity, DrawThread surface) {
        this.activity = activity;
        this.surface = surface;
    }

    @Override
    public void run() {
        surface.pause();
    }
}
