/*
 * Runs a static redraw of the locker surface; the stored MusicReceiver is not used by run.
 */
package com.evririo.lockscreen;

class ClearMusicTask implements Runnable {
    final MusicReceiver receiver;

    ClearMusicTask(MusicReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        LockerActivity.redrawSurface();
    }
}
