package com.evririo.lockscreen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Application app;
    private SharedPreferences prefs;

    private static Intent home() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /** Another home app, as the package manager lists it for the HOME intent. */
    private void installHome(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Home";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home(), info);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        LockerActivity.setLockerVisible(false);
    }

    @Test
    public void homeWhileTheLockScreenIsUpBringsItForward() {
        LockerActivity.setLockerVisible(true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home()).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LockerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void homeAfterUnlockOpensTheStoredLauncher() {
        installHome("com.example.home");
        prefs.edit().putString("launcher_after_unlock", home()
                .setComponent(new ComponentName("com.example.home", "com.example.home.Home")).toUri(0)).commit();

        Launcher launcher = Robolectric.buildActivity(Launcher.class, home()).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.home", "com.example.home.Home"), next.getComponent());
    }

    @Test
    public void withoutAStoredLauncherTheUserPicksOne() {
        installHome("com.example.home");
        installHome("com.example.other");
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home()).setup().get();

        ShadowActivity.IntentForResult chooser = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(NoLauncherAfterUnlockActivity.class.getName(), chooser.intent.getComponent().getClassName());
        NoLauncherAfterUnlockActivity picker = Robolectric.buildActivity(NoLauncherAfterUnlockActivity.class,
                chooser.intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);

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
}
