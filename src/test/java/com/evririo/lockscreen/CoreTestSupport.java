package com.evririo.lockscreen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.dialog.RefreshHelper;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.RatingDialog;
import com.evririo.lockscreen.surface.SurfaceView;
import com.seldedex.lockscreen.CrashReporter;
import com.welrenex.android.sdk.system.event.EventFactory;
import com.welrenex.android.sdk.system.event.LogQueue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new Application while static fields live on: the app's singletons
 * and caches (the static fields of these classes that hold objects, strings aside) are dropped
 * between tests, so each test starts the program afresh, as a new process does.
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
            "com.seldedex.search.config.PartnerConfigManager",
            "com.evririo.lockscreen.settings.PluginSettingActivity",
            "com.evririo.lockscreen.settings.db.ShortcutDatabase",
            "com.evririo.lockscreen.settings.ShortcutHelper",
            "com.evririo.lockscreen.plugins.search.SearchProvider",
            "com.evririo.lockscreen.accessibility.NotificationBubble",
            "com.welrenex.android.sdk.system.config.init.SdkInitializer"};

    /**
     * How long a wait for a state lasts at most: a net for a program that hangs, not a time within
     * which the state is due. A busy machine may take long; a wait ends as soon as its state holds.
     */
    public static final long WAIT_LIMIT = 60000;

    private CoreTestSupport() {
    }

    /** Before the first app of a class is made there is no main looper yet, and WelreNexSdk needs one. */
    public static void resetSingletons() throws Exception {
        // the missed-notification counts live on the tracker's one instance; they go first, so that
        // the last test's badges, told of counts meanwhile, draw none of its apps in this test
        MissedNotificationTracker.setEnabled(false);
        MissedNotificationTracker.setEnabled(true);
        MissedNotificationTracker.setHasMissedNotification(false);
        if (Looper.getMainLooper() != null && Looper.getMainLooper().isCurrentThread()) {
            finishBackgroundWork();
        }
        for (String name : SINGLETONS) {
            if (Looper.getMainLooper() == null && name.endsWith("WelreNexSdk")) {
                continue;
            }
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    if (field.get(null) instanceof SQLiteDatabase) {
                        ((SQLiteDatabase) field.get(null)).close();
                    }
                    field.set(null, null);
                }
            }
        }
        Field trackers = Class.forName("com.welrenex.android.sdk.system.event.AnalyticsTracker").getDeclaredField("trackers");
        trackers.setAccessible(true);
        ((Map<?, ?>) trackers.get(null)).clear();
        // the SDK's event prototypes hold the context of the test that made them, and its log queue
        // the events of the tests before
        ((Map<?, ?>) ReflectionHelpers.getStaticField(EventFactory.class, "prototypes")).clear();
        for (String queue : new String[] {"queue", "waitQueue"}) {
            List<?> events = ReflectionHelpers.getField(LogQueue.getInstance(), queue);
            if (events != null) {
                events.clear();
            }
        }
        // a dialog that the last test left open would keep the next rating dialog from showing
        ReflectionHelpers.setStaticField(RatingDialog.class, "showing", false);
        // an upgrade check that was due after the last test ended would keep the next from being
        // scheduled
        ReflectionHelpers.setStaticField(RefreshHelper.class, "pendingFlag", false);
        ReflectionHelpers.setStaticField(RefreshHelper.class, "userClickedUpgradeDialog", false);
        // every Application of this JVM put its CrashReporter over the one before (a process has
        // one): keep the newest, handing on to what came before them all
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler instanceof CrashReporter) {
            Object first = handler;
            while (first instanceof CrashReporter) {
                first = ReflectionHelpers.getField(first, "defaultHandler");
            }
            ReflectionHelpers.setField(handler, "defaultHandler", first);
        }
    }

    /**
     * The work that the last test left running on other threads ends first, against that test's
     * program, as it would in its own process, and what it posts runs on the main looper meanwhile:
     * none of it lands in the next test's program. Threads that wait for good are left alone.
     */
    private static void finishBackgroundWork() throws Exception {
        await(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                Thread.State state = thread.getKey().getState();
                if (thread.getKey() != Thread.currentThread() && state != Thread.State.WAITING
                        && state != Thread.State.TERMINATED) {
                    for (StackTraceElement frame : thread.getValue()) {
                        if (frame.getClassName().matches("com\\.(evririo|seldedex|welrenex|obderen|brilerex)\\..*")) {
                            return false;
                        }
                    }
                }
            }
            return true;
        });
        ShadowLooper.idleMainLooper();
    }

    /** Points the servers that the app reaches through customization parameters at base. */
    public static void pointServersAt(Context context, String base) {
        context.getSharedPreferences("env_params", Context.MODE_PRIVATE).edit()
                .putString("customization_server_url", base + "/custom")
                .putString("gcm_server_url", base + "/gcm")
                .putString("crash_report_url", base + "/crash")
                .putString("config_server_url", base + "/config").commit();
    }

    /**
     * Plays the system's part for the lock screen's surface: it is created, then sized 320 x 470
     * (the draw thread's frames are drawn by the tests themselves).
     */
    public static SurfaceView showSurface(LockerActivity locker) {
        SurfaceView surface = (SurfaceView) locker.findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(1, 320, 470);
        return surface;
    }

    /** The system's part when the surface goes. */
    public static void hideSurface(SurfaceView surface) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    /** Runs the main looper until the condition holds (at most WAIT_LIMIT). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_LIMIT;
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
