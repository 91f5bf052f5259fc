/*
 * Starts the stored after-unlock home intent from the Launcher; with a negative request code, no
 * result is delivered.
 */
package com.evririo.lockscreen.launcher;

class LaunchHomeRunnable implements Runnable {

    final Launcher launcher;

    LaunchHomeRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.startActivityForResult(Launcher.afterUnlockIntent, -1);
    }
}
