/*
 * Tells the block's SlideListener plugin which screen is current; it reads currentIndex when it
 * runs, not when it is queued.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.plugins.SlideListener;

class SlideRunnable implements Runnable {
    final SliderBlock owner;

    SlideRunnable(SliderBlock owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((SlideListener) owner.plugin).onSlide(owner.currentIndex);
    }
}
