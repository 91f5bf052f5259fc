package com.evririo.lockscreen.plugincontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AppStart;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.settings.PluginSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LivescreenPluginControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LockscreenApp lockscreen;

    @Before
    public void setUp() throws Exception {
        lockscreen = AppStart.launch();
    }

    private static String key(ILockScreenPlugin plugin) {
        return plugin.getPackageName(0);
    }

    /** Sends the configuration and runs the service the controller starts with it. */
    private void configure(Intent config) {
        app.sendBroadcast(config);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && LivescreenIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(LivescreenIntentService.class, started).create().handleIntent();
                return;
            }
        }
        throw new AssertionError("LivescreenIntentService was not started");
    }

    @Test
    public void configurationSwitchesPluginsOnAndOffUnlessTheUserChoseAndItIsNotEnforced() throws Exception {
        ILockScreenPlugin weather = lockscreen.getWeatherPlugin();
        ILockScreenPlugin music = lockscreen.getMusicPlugin();
        ILockScreenPlugin apps = lockscreen.getAppPlugin();
        // the user switched music and apps on himself
        PluginSettingActivity.savePluginState(app, music, true, true);
        PluginSettingActivity.savePluginState(app, apps, true, true);

        configure(new Intent("action_config_changed")
                .putExtra("is_" + key(weather) + "_enabled", "true")
                .putExtra("is_" + key(weather) + "_visible", "false")
                .putExtra("is_" + key(weather) + "_enabled_for_user", "false")
                .putExtra("is_" + key(music) + "_enabled", "false")
                .putExtra("is_" + key(apps) + "_enabled", "false")
                .putExtra("is_enforcing_" + key(apps), "true"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(PluginSettingActivity.isPluginEnabledInPrefs(app, weather));
        assertTrue(weather.isConfigured() && ((com.evririo.lockscreen.plugins.AbstractPlugin) weather).isEnabled());
        assertFalse(prefs.getBoolean("is_" + key(weather) + "_visible", true));
        assertFalse(PluginSettingActivity.isPluginChecked(app, new PluginSettingActivity.PluginItem(app, weather)));
        // the user's own choice stays, unless the configuration enforces its value
        assertTrue(PluginSettingActivity.isPluginEnabledInPrefs(app, music));
        assertFalse(PluginSettingActivity.isPluginEnabledInPrefs(app, apps));
        assertFalse(((com.evririo.lockscreen.plugins.AbstractPlugin) apps).isEnabled());
    }

    @Test
    public void noMoreDrawersThanTheLockerHoldsCanBeSwitchedOn() throws Exception {
        int max = app.getResources().getInteger(R.integer.max_number_of_plugins_in_locker);
        int on = 0;
        for (ILockScreenPlugin plugin : lockscreen.getPlugins()) {
            if (on < max && plugin != lockscreen.getWeatherPlugin() && plugin.isConfigured()
                    && !PluginSettingActivity.isPluginEnabledInPrefs(app, plugin)) {
                PluginSettingActivity.savePluginState(app, plugin, true, true);
                on += PluginSettingActivity.isPluginEnabledInPrefs(app, plugin) ? 1 : 0;
            }
        }
        assertEquals(max, on);

        PluginSettingActivity settings = Robolectric.buildActivity(PluginSettingActivity.class).setup().get();
        ListAdapter rows = ((ListView) settings.findViewById(R.id.settings_plugin_list)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            PluginSettingActivity.PluginItem item = (PluginSettingActivity.PluginItem) rows.getItem(i);
            if (item.getPlugin() == lockscreen.getWeatherPlugin()) {
                CheckBox box = rows.getView(i, null, null).findViewById(R.id.plugin_enable);
                box.performClick();
                assertFalse(box.isChecked());
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_too_many_drawers_message, max), shadowOf(dialog).getMessage().toString());
        assertFalse(PluginSettingActivity.isPluginEnabledInPrefs(app, lockscreen.getWeatherPlugin()));
    }
}
