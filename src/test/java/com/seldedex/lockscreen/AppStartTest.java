package com.seldedex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.WithLocalServer;
import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.surface.SurfaceView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The app's start: launcher, first and later runs, partner code and install referrer, tracking.
 * The SDK's log server and the customization server are a local server (test anchosdk.properties
 * and the customization parameter customization_server_url).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends WithLocalServer {

    @BeforeClass
    public static void resetSingletons() throws Exception {
        CoreTestSupport.resetSingletons();
    }

    @After
    public void reset() throws Exception {
        CoreTestSupport.resetSingletons();
    }

    private static LockScreenApplication app() {
        return (LockScreenApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher and runs its first-run task 100 ms after resume. */
    private static LockscreenMainActivity launch() {
        CoreTestSupport.pointServersAt(app(), LocalServer.BASE);
        LockscreenMainActivity main = Robolectric.buildActivity(LockscreenMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    private static Intent awaitStarted(final Context context) throws Exception {
        final Intent[] started = new Intent[1];
        CoreTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started[0] == null && context != RuntimeEnvironment.getApplication()) {
                    started[0] = shadowOf((android.app.Activity) context).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The next process start of an app that has run before. */
    private static void restartApp() {
        app().getPreferences().edit().putBoolean("firstInstall", false).commit();
        CoreTestSupport.pointServersAt(app(), LocalServer.BASE);
        app().onCreate();
    }

    @Test
    public void firstRunSetsUpAndOpensTheLockScreen() throws Exception {
        LockscreenMainActivity main = launch();
        Intent started = awaitStarted(main);

        assertEquals(LockerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(main.preferences.getBoolean("firstInstall", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, main.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(main, LockerActivity.class)));
        assertTrue(new File(main.getFilesDir(), "host_background_image").isFile());
        assertTrue(new File(main.getFilesDir(), "tutorial_image").isFile());
        assertNotNull(server.awaitEvent("ApplicationInstall", "isEnabled", "true"));

        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class, started).setup().get();
        assertTrue(locker.findViewById(com.evririo.lockscreen.lib.R.id.surface_view) instanceof SurfaceView);
    }

    @Test
    public void firstRunOnAPartnerDeviceAppliesItsBranding() throws Exception {
        ShadowBuild.setManufacturer("alps");
        ShadowBuild.setModel("Mi438s");
        LockscreenMainActivity main = launch();
        awaitStarted(main);

        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals(app().getString(R.string.ow_default_brand_name), prefs.getString("search_brand_text", null));
        assertNotNull(prefs.getString("search_brand_logo_1", null));
        assertEquals(0xFF000000, com.evririo.lockscreen.LockscreenApp.getLightTheme().getClockFontColor());
    }

    @Test
    public void laterRunOpensTheSettingsOfAnEnabledLocker() throws Exception {
        restartApp();
        assertNotNull(Lockscreen.getInstance());
        Lockscreen.getInstance().setEnabled(true);

        LockscreenMainActivity main = launch();
        Intent started = awaitStarted(main);
        assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(main.isFinishing());

        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();
        CheckBoxPreference enable = (CheckBoxPreference) settings.findPreference(
                settings.getString(com.evririo.lockscreen.lib.R.string.setting_enable_lockscreen_pref_key));
        assertTrue(enable.isChecked());
    }

    @Test
    public void laterRunEnablesADisabledLockerAndOpensIt() throws Exception {
        restartApp();
        Lockscreen.getInstance().setEnabled(false);

        LockscreenMainActivity main = launch();
        Intent started = awaitStarted(main);
        assertEquals(LockerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(Lockscreen.getInstance().isEnabled());
    }

    @Test
    public void installReferrerSetsThePartnerCodeAndIsReported() throws Exception {
        server.answer("/custom", 200, "{\"envrefresh\": \"6\"}");
        CoreTestSupport.pointServersAt(app(), LocalServer.BASE);
        final List<Map<String, String>> taken = new ArrayList<Map<String, String>>();
        CustomizationManager.getInstance(app()).addCustomizationListener((current, previous) -> taken.add(current));

        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_campaign=spring&partner_id=alps-Mi541"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("APN11779", PartnerConfig.getInstance(app()).getOemCode());
        assertEquals("APN11779", app().getSharedPreferences("o_code_override", Context.MODE_PRIVATE).getString("o_code", null));
        assertNotNull(server.awaitEvent("InstallReferrerReceived", "o", "APN11779", "refCampaignSource", "store"));
        // ReferralReceiver keeps the utm values and sends them to the customization server.
        assertEquals("store", app().getSharedPreferences("utm_prefs", Context.MODE_PRIVATE).getString("utm_source", null));
        LocalServer.Request sent = server.await("/custom", 1).get(0);
        assertEquals("install_referrer", sent.query.get("trigger"));
        assertEquals("spring", sent.query.get("utm_campaign"));
        // and the server's answer reaches the app's listeners
        assertTrue(CoreTestSupport.await(() -> !taken.isEmpty()));
        assertEquals("6", taken.get(0).get("envrefresh"));
    }

    @Test
    public void oCodeComesFromTheReferrerIdThenThePartnerIdThenTheDevice() throws Exception {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app());
        PartnerConfig config = PartnerConfig.getInstance(app());
        assertEquals("APN11681", config.getOemCode());
        ShadowBuild.setManufacturer("alps");
        ShadowBuild.setModel("Mi438s");
        assertEquals("APN11779", config.getOemCode());
        prefs.edit().putString("partner_id", "000617").commit();
        assertEquals("APN11728", config.getOemCode());
        prefs.edit().putString("partner_id_from_ref", "clauncher_playstore").commit();
        assertEquals("n/a", config.getOemCode());
    }

    @Test
    public void startsAreTrackedAndCrashesReportedAndHandedOn() throws Exception {
        SharedPreferences appAttach = app().getSharedPreferences("com.appattach.tracking", Context.MODE_PRIVATE);
        assertEquals(1, appAttach.getInt("event.Install", 0));
        assertEquals(1, appAttach.getInt("event.AppOpen", 0));

        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.lastUpdateTime = info.firstInstallTime + 1000;
        restartApp();
        assertEquals(1, appAttach.getInt("event.Install", 0));
        assertEquals(2, appAttach.getInt("event.AppOpen", 0));
        assertEquals(1, appAttach.getInt("event.Updated", 0));
        // The library start set up crash reporting with its version.
        assertEquals("1.0", org.acra.ACRA.getErrorReporter().getCustomData("lockscreenVersionName"));

        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        try {
            CrashReporter reporter = new CrashReporter(app());
            IllegalStateException foreign = new IllegalStateException("elsewhere");
            foreign.setStackTrace(new StackTraceElement[] {new StackTraceElement("android.os.Handler", "dispatch", null, 1)});
            reporter.uncaughtException(Thread.currentThread(), foreign);
            assertSame(foreign, handedOn[0]);

            IllegalStateException own = new IllegalStateException("broken");
            own.setStackTrace(new StackTraceElement[] {new StackTraceElement("com.seldedex.lockscreen.FirstRunRunnable", "run", null, 1)});
            reporter.uncaughtException(Thread.currentThread(), own);
            assertSame(own, handedOn[0]);
            assertNotNull(server.awaitEvent("Error", "errorCode", "IllegalStateException", "errorMessage", "broken"));
            assertTrue(server.events("Error", "errorMessage", "elsewhere").isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
