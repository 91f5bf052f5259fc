/*
 * Cross-fades the container's background to a new drawable through a TransitionDrawable that
 * starts from the current background, then schedules a TransitionCleanupTask to swap in the plain
 * new drawable once the fade should be over.
 */
package com.evririo.lockscreen;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

class BackgroundTransitionTask implements Runnable {
    final LockerActivity activity;
    final Drawable newBackground;
    final ViewGroup container;
    final int duration;
    final Handler handler;
    final int delayOffset;

    BackgroundTransitionTask(LockerActivity activity, Drawable bg, ViewGroup container,
            int duration, Handler handler, int delay) {
        this.activity = activity;
        this.newBackground = bg;
        this.container = container; 
        this.duration = duration;
        this.handler = handler;
        this.delayOffset = delay;
    }

    public void run() {
        Log.d("LockerActivity", "update-bg run");
        // Skips the fade when the container already shows a background equal to the new one.
        if (newBackground.equals(container.getBackground()))
        {
            Log.d("LockerActivity", "update-bg no need");
            return;
        }
        TransitionDrawable tDrawable = new TransitionDrawable(new Drawable[] {
                container.getBackground(), newBackground });
        activity.setBackground(tDrawable);
        tDrawable.startTransition(duration);
        // Cleanup waits the fade duration plus the delay offset plus one more second; for example,
        // duration 2000 and offset 1000 give 4000 ms.
        handler.postDelayed(new TransitionCleanupTask(this, tDrawable),
                duration + delayOffset + 1000);
    }
}
