package com.evririo.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;

import com.evririo.lockscreen.customization.CustomizationService;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.RatingDialog;
import com.evririo.lockscreen.theme.ThemeManager;
import com.google.android.gcm.GCMRegistrar;
import com.seldedex.lockscreen.LockScreenApplication;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The lock screen once the app has run before: screen-off relaunch and boot, the settings toggle,
 * customization sync, connectivity, SIM and package events, push messages and the rating prompt.
 * The customization and GCM servers are a local server, set through the customization parameters
 * customization_server_url and gcm_server_url.
 */
@RunWith(RobolectricTestRunner.class)
public class LockerTest extends WithLocalServer {

    @BeforeClass
    public static void resetSingletons() throws Exception {
        CoreTestSupport.resetSingletons();
    }

    @After
    public void reset() throws Exception {
        CoreTestSupport.resetSingletons();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next process start of an app whose locker was enabled on its first run. */
    private static void restartApp() {
        LockScreenApplication app = (LockScreenApplication) app();
        app.getPreferences().edit().putBoolean("firstInstall", false).commit();
        CoreTestSupport.pointServersAt(app, LocalServer.BASE);
        app.onCreate();
        Lockscreen.getInstance().setEnabled(true);
    }

    private static int state(Class<?> component) {
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), component));
    }

    /** The next started service of the given class (others are skipped). */
    private static Intent startedService(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void drainStartedActivities() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }

    private static void click(Preference preference) throws Exception {
        Method performClick = Preference.class.getDeclaredMethod("performClick", PreferenceScreen.class);
        performClick.setAccessible(true);
        performClick.invoke(preference, (PreferenceScreen) null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffRelaunchesTheLockScreenAndBootReappliesIt() throws Exception {
        restartApp();
        Robolectric.buildActivity(LockerActivity.class, Lockscreen.getLaunchLockscreenIntent()).setup();
        Intent service = startedService(ManagerService.class);
        assertNotNull(service);
        Robolectric.buildService(ManagerService.class, service).create();
        assertTrue(ManagerService.isRunning());
        drainStartedActivities();

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent relaunch = shadowOf(app()).getNextStartedActivity();
        assertEquals(LockerActivity.class.getName(), relaunch.getComponent().getClassName());

        ManagerService.getInstance().onDestroy();
        assertFalse(ManagerService.isRunning());
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNotNull(startedService(ManagerService.class));
    }

    @Test
    public void settingsToggleSwitchesTheLockerAtOnceOrAfterConfirming() throws Exception {
        restartApp();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        CheckBoxPreference toggle = (CheckBoxPreference) settings.findPreference(
                settings.getString(R.string.setting_enable_lockscreen_pref_key));
        assertTrue(toggle.isChecked());

        click(toggle);
        assertFalse(toggle.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(LockerActivity.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ScreenBroadCastReciever.class));

        click(toggle);
        assertTrue(toggle.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(LockerActivity.class));

        Lockscreen.getInstance().mode = Lockscreen.Mode.BUNDLED;
        click(toggle);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(LockerActivity.class));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(toggle.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(LockerActivity.class));
    }

    @Test
    public void customizationSyncStoresTheServerParametersAndHandsThemOn() throws Exception {
        server.answer("/custom", 200, "{\"force_disable\": \"true\", \"force_disable_message\": \"Switched off\","
                + " \"envrefresh\": \"12\", \"logourl\": \"" + LocalServer.BASE + "/logo?id=1\"}");
        restartApp();
        Intent sync = startedService(CustomizationService.class);
        assertEquals("action_conf_sync", sync.getAction());
        // The first sync of an install is due at once.
        sync.putExtra("reset_connection", true);
        Robolectric.buildService(CustomizationService.class, sync).create().startCommand(0, 1);

        assertEquals("app_load", server.await("/custom", 1).get(0).query.get("trigger"));
        assertTrue(CoreTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("force_disable", false);
            }
        }));
        assertEquals("Switched off", PreferenceManager.getDefaultSharedPreferences(app()).getString("force_disable_message", null));

        // The lock screen applies the new parameters when it shows, which broadcasts them.
        Robolectric.buildActivity(LockerActivity.class, Lockscreen.getLaunchLockscreenIntent()).setup();
        assertTrue(CoreTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent intent; (intent = shadowOf(app()).peekNextStartedService()) != null;) {
                    if ("reschedule_sync".equals(intent.getAction())) {
                        return intent.getLongExtra("sync_delay", -1) == 12;
                    }
                    shadowOf(app()).getNextStartedService();
                }
                return false;
            }
        }));
        // The lock screen shows the force-disable dialog.
        assertEquals("ForceDisableDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void roamingCountsAsConnectedOnlyWhenAllowedAndIsNotified() throws Exception {
        restartApp();
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo.class.getMethod("setRoaming", boolean.class).invoke(roaming, true);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(roaming);

        Robolectric.buildActivity(PreferencesActivity.class).setup();
        assertFalse(com.evririo.lockscreen.receivers.ConnectionStateListener.getInstance().isConnectedNow());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(R.id.notification_in_roaming);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        while (startedService(CustomizationService.class) != null) {
        }
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.setting_data_in_roaming), true).commit();
        assertTrue(com.evririo.lockscreen.receivers.ConnectionStateListener.getInstance().isConnectedNow());
        assertEquals("after no connection", startedService(CustomizationService.class).getStringExtra("connection_trigger"));
    }

    @Test
    public void simLockTurnsTheLockerOffAndUnlockBackOn() throws Exception {
        restartApp();
        Robolectric.buildService(ManagerService.class).create();
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("is_sim_locked", false));
        assertEquals(ManagerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        ManagerService.getInstance().onDestroy();
        while (startedService(ManagerService.class) != null) {
        }
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        idle();
        assertNotNull(startedService(ManagerService.class));
    }

    @Test
    public void installedThemeOrLockerIsTakenUpAndRemovedPluginCleanedUp() throws Exception {
        restartApp();
        String theme = "com.evririo.lockscreen.theme.demo";
        ComponentName themeApp = new ComponentName(theme, theme + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(themeApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(themeApp, launcher);
        drainStartedActivities();
        // Robolectric's manifest receivers leave out <data>, so package broadcasts are addressed to
        // their receiver as the system's would reach it.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + theme))
                .setClass(app(), ThemePluginInstalledBroadcastReceiver.class));
        idle();
        assertEquals(theme, ThemeManager.getInstance().getSelectedPackage());
        assertEquals(themeApp, shadowOf(app()).getNextStartedActivity().getComponent());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.evririo.lockscreen";
        shadowOf(app().getPackageManager()).installPackage(other);
        assertTrue(Lockscreen.getInstance().isOtherLockerAlreadyInstalled());
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.evririo.lockscreen"))
                .setClass(app(), ThemePluginInstalledBroadcastReceiver.class));
        idle();
        assertTrue(CoreTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return state(LockerActivity.class) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }
        }));

        String plugin = "com.evririo.lockscreen.plugins.demo";
        app().getSharedPreferences(plugin, Context.MODE_PRIVATE).edit().putBoolean(plugin, true).commit();
        // An update of the theme or plugin is a removal with EXTRA_REPLACING: nothing is undone.
        for (String updated : new String[] {theme, plugin}) {
            app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + updated))
                    .putExtra(Intent.EXTRA_REPLACING, true)
                    .setClass(app(), com.evririo.lockscreen.receivers.AppRemoveBroadcastReceiver.class));
        }
        idle();
        assertEquals(theme, ThemeManager.getInstance().getSelectedPackage());
        assertTrue(app().getSharedPreferences(plugin, Context.MODE_PRIVATE).contains(plugin));
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + plugin))
                .setClass(app(), com.evririo.lockscreen.receivers.AppRemoveBroadcastReceiver.class));
        idle();
        assertFalse(app().getSharedPreferences(plugin, Context.MODE_PRIVATE).contains(plugin));
    }

    @Test
    public void pushRegistrationIsPostedAndMessagesAreShown() throws Exception {
        restartApp();
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(app().getPackageName()).putExtra("registration_id", "reg-1"));
        idle();
        Intent registration = startedService(GCMIntentService.class);
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        LocalServer.Request posted = server.await("/gcm/register.php", 1).get(0);
        assertTrue(posted.body.contains("regId=reg-1"));
        assertTrue(CoreTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return GCMRegistrar.h(app());
            }
        }));
        assertEquals("reg-1", GCMRegistrar.getRegistrationId(app()));

        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("type", "launch_app").putExtra("text", "<b>New</b> look"));
        idle();
        Robolectric.buildService(GCMIntentService.class, startedService(GCMIntentService.class)).create().startCommand(0, 2);
        final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(CoreTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications).getNotification(0) != null;
            }
        }));
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("New look", shown.tickerText.toString());
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A silent message carries no text; it is confirmed to the server.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("type", "silent").putExtra("messageId", "msg-7"));
        idle();
        Robolectric.buildService(GCMIntentService.class, startedService(GCMIntentService.class)).create().startCommand(0, 3);
        LocalServer.Request confirmed = server.await("/gcm/confirm", 1).get(0);
        assertTrue(confirmed.body.contains("messageId=msg-7"));
        assertTrue(confirmed.body.contains("regId=reg-1"));
    }

    @Test
    public void ratingDialogShowsOnceTheConfiguredThresholdIsPassed() throws Exception {
        restartApp();
        app().sendBroadcast(new Intent("action_config_changed").putExtra("max_rate_events_per_app", "2"));
        idle();
        org.robolectric.android.controller.ActivityController<PreferencesActivity> settings =
                Robolectric.buildActivity(PreferencesActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        settings.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vibrationSettingSwitchesVibrationAtOnce() throws Exception {
        restartApp();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        CheckBoxPreference vibrate = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.setting_vibrate_key));
        CheckBoxPreference direction = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.setting_direction_key));
        android.os.Vibrator vibrator = (android.os.Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        VibrationManager.getInstance().vibrate(50);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());

        click(vibrate);
        assertFalse(vibrate.isChecked());
        click(direction);
        assertTrue(direction.isChecked());
        VibrationManager.getInstance().vibrate(70);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }
}
