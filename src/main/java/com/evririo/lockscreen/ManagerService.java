/*
 * Holds a keyguard lock and a screen broadcast receiver, and exposes the running instance through
 * a static field. The keyguard lock disables the system keyguard unless a lock pattern is on, and
 * the receiver listens at high priority for screen-on, screen-off and the locker_finish action.
 * onCreate sets both up and onDestroy undoes them. The keyguard is re-enabled on destroy unless
 * setReenableKeyguardOnDestroy(false) was called in between.
 */
package com.evririo.lockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class ManagerService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so isRunning reports whether a created service has
     * not yet been destroyed.
     */
    private static ManagerService instance = null;

    private KeyguardManager.KeyguardLock keyguardLock;

    private boolean reenableKeyguardOnDestroy;
    private ScreenBroadCastReciever screenReceiver;

    public static ManagerService getInstance() {
        return instance;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    /**
     * Sets whether the keyguard is re-enabled when the service is destroyed.
     */
    public void setReenableKeyguardOnDestroy(boolean reenableKeyguardOnDestroy) {
        this.reenableKeyguardOnDestroy = reenableKeyguardOnDestroy;
    }

    public KeyguardManager.KeyguardLock createKeyguardLock(Context context) {
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
        final KeyguardManager.KeyguardLock kl = keyguardManager.newKeyguardLock("ScreenLocker");
        kl.reenableKeyguard();
        // keep the system keyguard while a lock pattern is enabled
        if (!LockscreenApp.isLockPatternEnabled(context, false)) {
            kl.disableKeyguard();
        }
        return kl;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        instance = this;
        // Defaults to re-enabling on every creation; callers must call
        // setReenableKeyguardOnDestroy(false) after creation to keep the keyguard disabled.
        this.reenableKeyguardOnDestroy = true;

        screenReceiver = new ScreenBroadCastReciever();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.evririo.lockscreen.locker_finish");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered with SYSTEM_HIGH_PRIORITY so that, for ordered deliveries, it runs before
        // lower-priority receivers.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(screenReceiver, filter);

        keyguardLock = createKeyguardLock(this);
    }

    @Override
    public void onDestroy() {
        instance = null;
        unregisterReceiver(screenReceiver);
        if (keyguardLock != null && reenableKeyguardOnDestroy) {
            keyguardLock.reenableKeyguard();
        }
        super.onDestroy();
    }

}
