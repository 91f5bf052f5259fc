package com.evririo.lockscreen.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.CogWheelActivity;
import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.upgrade.NewVersionReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The what's-new dialog after an upgrade, and the upgrade dialog that the server's version
 * values bring.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Lockscreen.init(app);
        RefreshHelper.setUserClickedUpgradeDialog(app, false);
    }

    /** Sends the server's version values to the upgrade receiver as the configuration broadcast does. */
    private AlertDialog configChanged(String latest, String minimal) throws Exception {
        Intent config = new Intent("action_config_changed").setClass(app, NewVersionReceiver.class);
        if (latest != null) config.putExtra("latest_version", latest);
        if (minimal != null) config.putExtra("minimal_version", minimal);
        app.sendBroadcast(config);
        shadowOf(Looper.getMainLooper()).idle();
        // the versions are saved on a thread of their own before the dialog looks at them
        CoreTestSupport.await(() -> latest == null || prefs.getInt("latestVersion", 0) == Integer.parseInt(latest));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void whatsNewShowsOnTheLockScreenOnceAfterAnUpgrade() throws Exception {
        prefs.edit().putString("last_app_version_key", "0.9").commit();
        Robolectric.buildActivity(PreferencesActivity.class).setup();
        assertTrue(prefs.getBoolean("show_whatsnew", false));

        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class).setup().get();
        ShadowActivity.IntentForResult loading = shadowOf(locker).getNextStartedActivityForResult();
        assertEquals(CogWheelActivity.class.getName(), loading.intent.getComponent().getClassName());
        shadowOf(locker).receiveResult(loading.intent, Activity.RESULT_OK, null);
        CoreTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof WhatsNewDialogView);

        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertTrue(whatsNew.isShowing());
        whatsNew.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(whatsNew.isShowing());
        assertFalse(prefs.getBoolean("show_whatsnew", true));
    }

    @Test
    public void newerVersionSuggestsUpgradeAndUpdateOpensTheStore() throws Exception {
        AlertDialog dialog = configChanged("5", null);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.upgrade_suggestion_text), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().endsWith("id=" + app.getPackageName()));
        CoreTestSupport.await(() -> prefs.getBoolean("isUserClickedUpgradeDialog", false));
        assertTrue(prefs.getBoolean("isUserClickedUpgradeDialog", false));
    }

    @Test
    public void belowMinimalVersionTheUpgradeIsRequired() throws Exception {
        AlertDialog dialog = configChanged("7", "3");
        assertEquals(app.getString(R.string.should_upgrade_dialog_text), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void upToDateShowsNothing() throws Exception {
        assertNull(configChanged("1", "1"));
    }
}
