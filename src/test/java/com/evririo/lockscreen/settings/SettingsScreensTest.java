package com.evririo.lockscreen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;
import com.seldedex.lockscreen.LockscreenMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The settings screens, each opened from PreferencesActivity as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private PreferencesActivity preferences;

    /** First start of the app (it sets the lock screen up), then its settings screen. */
    @Before
    public void startSettings() {
        Robolectric.buildActivity(LockscreenMainActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    /** Clicks the preference with the key and builds the activity that it starts. */
    private <T extends Activity> T open(int keyRes, Class<T> screen) {
        Preference preference = preferences.findPreference(preferences.getString(keyRes));
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Intent started = shadowOf(preferences).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.applicationInfo.labelRes = android.R.string.untitled;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        info.applicationInfo.enabled = true;
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void shortcutSettingsSaveTheChosenAppWhereThePanelReadsIt() throws Exception {
        installApp("com.example.notes");
        ShortcutSettingsActivity screen = open(R.string.setting_set_up_shortcuts_key, ShortcutSettingsActivity.class);
        ListView categories = (ListView) screen.findViewById(R.id.settings_shortcut_list);
        assertEquals(4, categories.getCount());

        categories.performItemClick(null, 3, 3);
        assertEquals(PanelCategory.Apps, screen.lastShortcutType);
        assertEquals(1, screen.settingsFlipper.getDisplayedChild());
        ((SeekBar) screen.findViewById(R.id.swd_slider)).setProgress(2);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(context).getInt("max_shortcuts_Apps", 8));
        ListView slots = (ListView) screen.findViewById(R.id.shortcuts_leaf_list);
        assertEquals(4, slots.getCount());

        slots.performItemClick(null, 1, 1);
        AppSelectDialog dialog = (AppSelectDialog) ShadowDialog.getLatestDialog();
        ListView apps = (ListView) dialog.findViewById(R.id.apps_list);
        int row = 1;
        while (!"com.example.notes".equals(((ApplicationInfo) apps.getItemAtPosition(row)).packageName)) {
            row++;
        }
        apps.performItemClick(null, row, row);

        ShortcutItem saved = new ShortcutDatabase(context).getShortcut(PanelCategory.Apps, 1);
        assertEquals("com.example.notes", saved.getPackageName());
        boolean onPanel = false;
        for (ShortcutItem item : new ShortcutLoader(context, new ShortcutDatabase(context)).getAppsShortcuts()) {
            onPanel |= "com.example.notes".equals(item.getPackageName());
        }
        assertTrue(onPanel);
    }

    @Test
    public void pluginSettingsTurnAPluginOnAndOffAndOpenItsSettings() {
        PluginSettingActivity screen = open(R.string.setting_plugin_key, PluginSettingActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.settings_plugin_list);
        assertTrue(list.getCount() > 0);
        int row = 0;
        PluginSettingActivity.PluginItem item = (PluginSettingActivity.PluginItem) list.getItemAtPosition(row);
        while (item.getPlugin().isDrawerWithChildren() || item.getPlugin().getSettingsIntent() == null) {
            item = (PluginSettingActivity.PluginItem) list.getItemAtPosition(++row);
        }
        System.out.println("PLUGINS " + list.getCount() + " row " + row + " " + item.getName() + " enabled " + item.isEnabled());
        android.widget.CheckBox box = (android.widget.CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.plugin_enable);
        boolean wasOn = box.isChecked();
        box.performClick();
        assertEquals(!wasOn, PluginSettingActivity.isPluginEnabledInPrefs(screen, item.getPlugin()));
        box.performClick();
        assertEquals(wasOn, PluginSettingActivity.isPluginEnabledInPrefs(screen, item.getPlugin()));

        list.performItemClick(null, row, row);
        assertEquals(item.getPlugin().getSettingsIntent().getComponent(), shadowOf(screen).getNextStartedActivity().getComponent());
    }
}
