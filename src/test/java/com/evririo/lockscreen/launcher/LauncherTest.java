package com.evririo.lockscreen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home-button solution: our HOME activity routes the home key, and the wizard in the
 * preferences makes it the default home screen and stores the one to open after unlock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherTest.HomeQueryShadow.class)
public class LauncherTest {

    /**
     * Robolectric answers queryIntentActivityOptions with null; this answers as Android does: the
     * activities for the intent, less the caller.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class HomeQueryShadow extends ShadowApplicationPackageManager {
        @Implementation
        protected List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics,
                Intent intent, int flags) {
            List<ResolveInfo> result = new ArrayList<ResolveInfo>();
            for (ResolveInfo info : queryIntentActivities(intent, flags)) {
                if (!new ComponentName(info.activityInfo.packageName, info.activityInfo.name).equals(caller)) {
                    result.add(info);
                }
            }
            return result;
        }
    }

    private Application app;
    private SharedPreferences prefs;

    private static Intent home() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /** A home activity, as the package manager lists it for the HOME intent. */
    private void installHome(String packageName, String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home(), info);
    }

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Lockscreen.init(app);
    }

    @Test
    public void homeWhileTheLockScreenIsUpBringsItForward() {
        Robolectric.buildActivity(LockerActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();

        Launcher launcher = Robolectric.buildActivity(Launcher.class, home()).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LockerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void homeAfterUnlockOpensTheStoredLauncher() {
        installHome("com.example.home", "com.example.home.Home");
        prefs.edit().putString("launcher_after_unlock", home()
                .setComponent(new ComponentName("com.example.home", "com.example.home.Home")).toUri(0)).commit();
        Robolectric.buildActivity(LockerActivity.class).setup().get().finish();
        shadowOf(app).clearNextStartedActivities();

        Launcher launcher = Robolectric.buildActivity(Launcher.class, home()).setup().get();
        // right after a screen-on the launch waits a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.home", "com.example.home.Home"), next.getComponent());
    }

    @Test
    public void withoutAStoredLauncherTheUserPicksOne() throws Exception {
        installHome("com.example.home", "com.example.home.Home");
        installHome("com.example.other", "com.example.other.Home");
        LockerActivity.setLockerVisible(false);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home()).setup().get();

        ShadowActivity.IntentForResult chooser = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(NoLauncherAfterUnlockActivity.class.getName(), chooser.intent.getComponent().getClassName());
        NoLauncherAfterUnlockActivity picker = Robolectric.buildActivity(NoLauncherAfterUnlockActivity.class,
                chooser.intent).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        Intent stored = Intent.parseUri(prefs.getString("launcher_after_unlock", null), 0);
        assertEquals("com.example.other", stored.getComponent().getPackageName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerWithNoOtherLauncherJustCloses() {
        NoLauncherAfterUnlockActivity picker = Robolectric.buildActivity(NoLauncherAfterUnlockActivity.class).setup().get();

        assertTrue(picker.isFinishing());
        assertFalse(prefs.contains("launcher_after_unlock"));
    }

    @Test
    public void wizardMakesUsTheHomeScreenAndStoresTheOneAfterUnlock() throws Exception {
        // no default home yet: the system's resolver answers HOME
        installHome("android", "com.android.internal.app.ResolverActivity");
        installHome("com.example.home", "com.example.home.Home");
        installHome("com.example.other", "com.example.other.Home");
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference toggle = settings.findPreference(settings.getString(R.string.setting_enable_home_button_solution_key));

        toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, true);
        Dialog guide = ShadowDialog.getLatestDialog();
        String host = Lockscreen.getInstance().getHostApplicationName().toString();
        assertEquals(settings.getString(R.string.hbw__general_guide_first_item_subtitle, host),
                ((TextView) guide.findViewById(R.id.hbw__item1_desc_id)).getText().toString());
        assertEquals(settings.getString(R.string.hbw__general_guide_second_item_title, host),
                ((TextView) guide.findViewById(R.id.hbw__item2_title_id)).getText().toString());
        guide.findViewById(R.id.hbw__alert_dialog_continue_button).performClick();

        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
        ComponentName ours = new ComponentName(app, Launcher.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(ours));
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(R.id.hbw__set_launcher_after_unlock_id, picker.requestCode);

        // the user picks us as the default home screen
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(home(), "android");
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(home(), "com.example.home");
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(home(), "com.example.other");
        installHome(app.getPackageName(), Launcher.class.getName());
        installHome("com.example.home", "com.example.home.Home");
        installHome("com.example.other", "com.example.other.Home");
        shadowOf(settings).receiveResult(picker.intent, android.app.Activity.RESULT_OK, null);

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0);
        Intent stored = Intent.parseUri(prefs.getString("launcher_after_unlock", null), 0);
        assertEquals("com.example.home", stored.getComponent().getPackageName());
    }
}
