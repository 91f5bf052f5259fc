package com.evririo.lockscreen.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evririo.lockscreen.LockscreenApp;
import com.seldedex.lockscreen.LockscreenMainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * Starts the program as its user does, from the launcher activity, whose first run builds the
 * lock screen application and its plugins.
 */
public final class AppStart {

    private AppStart() {
    }

    public static LockscreenApp launch() {
        Robolectric.buildActivity(LockscreenMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return LockscreenApp.getInstance();
    }
}
