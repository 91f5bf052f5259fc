/*
 * Runnable that, when run, asks the given LockerActivity to show its slider.
 */
package com.evririo.lockscreen;

class ActivityActionTask implements Runnable {
    final LockerActivity activity;

    ActivityActionTask(LockerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showSlider();
    }
}
