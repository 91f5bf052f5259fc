/*
 * Runnable that finishes the given CogWheelActivity when run.
 */
package com.evririo.lockscreen;

class FinishActivityTask implements Runnable {
    final CogWheelActivity activity;

    FinishActivityTask(CogWheelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
