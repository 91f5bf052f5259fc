package com.evririo.lockscreen;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric gives each test a new Application while static fields live on: the app's singletons
 * (static fields of the app's own types in these classes) are dropped between tests, so each test
 * starts the program afresh.
 */
public final class CoreTestSupport {
    private static final String[] SINGLETONS = {
            "com.evririo.lockscreen.Lockscreen", "com.evririo.lockscreen.LockscreenApp",
            "com.evririo.lockscreen.LockerActivity", "com.evririo.lockscreen.ManagerService",
            "com.evririo.lockscreen.VibrationManager",
            "com.evririo.lockscreen.customization.CustomizationManager",
            "com.evririo.lockscreen.rating.RatingManager",
            "com.evririo.lockscreen.receivers.ConnectionStateListener",
            "com.evririo.lockscreen.theme.ThemeManager",
            "com.evririo.lockscreen.statistics.AnalyticsTracker",
            "com.evririo.lockscreen.statistics.EventStatistics",
            "com.welrenex.android.sdk.WelreNexSdk",
            "com.seldedex.lockscreen.PartnerConfig", "com.seldedex.lockscreen.AppAttachTracker",
            "com.seldedex.search.config.PartnerConfigManager"};

    private CoreTestSupport() {
    }

    /** Before the first app of a class is made there is no main looper yet, and WelreNexSdk needs one. */
    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            if (Looper.getMainLooper() == null && name.endsWith("WelreNexSdk")) {
                continue;
            }
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().getName().matches("com\\.(evririo|seldedex|welrenex)\\..*")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field trackers = Class.forName("com.welrenex.android.sdk.system.event.AnalyticsTracker").getDeclaredField("trackers");
        trackers.setAccessible(true);
        ((Map<?, ?>) trackers.get(null)).clear();
    }

    /** Points the servers that the app reaches through customization parameters at base. */
    public static void pointServersAt(Context context, String base) {
        context.getSharedPreferences("env_params", Context.MODE_PRIVATE).edit()
                .putString("customization_server_url", base + "/custom")
                .putString("gcm_server_url", base + "/gcm")
                .putString("crash_report_url", base + "/crash")
                .putString("config_server_url", base + "/config").commit();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return true;
    }
}
