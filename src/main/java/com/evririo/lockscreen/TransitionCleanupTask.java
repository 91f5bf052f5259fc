/*
 * Replaces a finished cross-fade with its plain target drawable. It does so only if the container
 * still holds this very TransitionDrawable, so a background set in the meantime is left alone.
 */
package com.evririo.lockscreen;

import android.graphics.drawable.TransitionDrawable;
import android.util.Log;

class TransitionCleanupTask implements Runnable {
    final BackgroundTransitionTask task;
    final TransitionDrawable transition;

    TransitionCleanupTask(BackgroundTransitionTask task, TransitionDrawable transition) {
        this.task = task;
        this.transition = transition;
    }

    @Override
    public void run() {
        if (task.container.getBackground() == transition) {
            Log.d("LockerActivity", "update-bg cleanup");
            task.activity.setBackground(task.newBackground);
        }
    }
}
