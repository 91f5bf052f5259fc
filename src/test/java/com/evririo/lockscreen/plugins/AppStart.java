package com.evririo.lockscreen.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.location.LockscreenCache;
import com.seldedex.lockscreen.LockscreenMainActivity;

import java.time.Duration;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the program as its user does, from the launcher activity, whose first run builds the
 * lock screen application and its plugins, after the singletons and caches of the last test are
 * dropped (and then the location cache's fix and listeners).
 */
public final class AppStart {

    private AppStart() {
    }

    public static LockscreenApp launch() throws Exception {
        CoreTestSupport.resetSingletons();
        Robolectric.buildActivity(LockscreenMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ReflectionHelpers.setField(LockscreenCache.getInstance(), "lastLocation", null);
        ReflectionHelpers.setField(LockscreenCache.getInstance(), "locationAvailable", false);
        ((Set<?>) ReflectionHelpers.getField(LockscreenCache.getInstance(), "listeners")).clear();
        return LockscreenApp.getInstance();
    }
}
