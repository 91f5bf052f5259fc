/*
 * Executor job that tells a SlideListener plugin the current content screen. It reads the index
 * from the slider's content block when the job runs, not when it is queued.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;

class SlideTask implements Runnable {

    final SlideNotifier owner;
    final ILockScreenPlugin plugin;

    SlideTask(final SlideNotifier listener, final ILockScreenPlugin plug) {
        owner = listener;
        plugin = plug;
    }

    @Override
    public void run() {
        ((com.evririo.lockscreen.plugins.SlideListener) plugin).onSlide(owner.slider.contentView.getCurrentIndex());
    }

}
