/*
 * Starts the Lockscreen launch intent in a new task and finishes the activity; FirstRunRunnable
 * runs it directly or passes it as the callback of setEnabledAsync.
 */
package com.seldedex.lockscreen;

import android.content.Intent;

import com.evririo.lockscreen.Lockscreen;

class LaunchLockscreenRunnable implements Runnable
{

    final LockscreenMainActivity activity;

    LaunchLockscreenRunnable(LockscreenMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Intent intent = Lockscreen.getLaunchLockscreenIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
