/*
 * Performs one position tick: it advances the owner's position by 1000 ms and redraws it, for
 * example 0 becomes 1000. It then reschedules itself through startPositionUpdates, or stops once
 * the position is -1.
 */
package com.evririo.lockscreen.plugins.music;

import android.util.Log;

class PositionUpdateTask implements Runnable {
    final MusicChildView owner;

    PositionUpdateTask(MusicChildView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.d("Runnuble", "mTrackCurrentPosition: " + owner.trackPosition);

        if (owner.trackPosition != owner.lastPosition || owner.trackPosition == 0) {
            owner.trackPosition += 1000;
            owner.updatePositionUi();
        }

        if (owner.trackPosition == -1) {
            owner.stopPositionUpdates();
        } else {
            owner.startPositionUpdates();
        }
    }
}
