package com.evririo.lockscreen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.background.BackgroundPickerActivity;
import com.evririo.lockscreen.settings.views.ColorPickerPreference;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The settings screens, each opened from PreferencesActivity as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private PreferencesActivity preferences;

    private Intent lockScreen;

    /** First start of the app (it sets the lock screen up), then its settings screen. */
    @Before
    public void startSettings() throws Exception {
        CoreTestSupport.resetSingletons();
        Activity main = Robolectric.buildActivity(LockscreenMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        lockScreen = shadowOf(main).getNextStartedActivity();
        preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    /** A content provider that answers every query with one row: the given values, else null. */
    public static class RowProvider extends ContentProvider {
        final java.util.List<String> columns;
        final Object[] row;

        RowProvider(String[] columns, Object... row) {
            this.columns = java.util.Arrays.asList(columns);
            this.row = row;
        }

        static void register(String authority, String[] columns, Object... row) {
            ShadowContentResolver.registerProviderInternal(authority, new RowProvider(columns, row));
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] asked = projection == null ? columns.toArray(new String[0]) : projection;
            MatrixCursor cursor = new MatrixCursor(asked);
            Object[] values = new Object[asked.length];
            for (int i = 0; i < asked.length; i++) {
                values[i] = columns.contains(asked[i]) ? row[columns.indexOf(asked[i])] : null;
            }
            cursor.addRow(values);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Clicks the preference with the key and builds the activity that it starts. */
    private <T extends Activity> T open(int keyRes, Class<T> screen) {
        return start(keyRes, screen).get();
    }

    private <T extends Activity> ActivityController<T> start(int keyRes, Class<T> screen) {
        Preference preference = preferences.findPreference(preferences.getString(keyRes));
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Intent started = shadowOf(preferences).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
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
        android.widget.CheckBox box = (android.widget.CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.plugin_enable);
        boolean wasOn = box.isChecked();
        box.performClick();
        assertEquals(!wasOn, PluginSettingActivity.isPluginEnabledInPrefs(screen, item.getPlugin()));
        box.performClick();
        assertEquals(wasOn, PluginSettingActivity.isPluginEnabledInPrefs(screen, item.getPlugin()));

        list.performItemClick(null, row, row);
        assertEquals(item.getPlugin().getSettingsIntent().getComponent(), shadowOf(screen).getNextStartedActivity().getComponent());
    }

    /** Installs a theme package (an activity answering the theme lookup) with its APK paths. */
    private static void installTheme(String packageName, String label, String sourceDir, String publicSourceDir) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo theme = new PackageInfo();
        theme.packageName = packageName;
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = theme.packageName;
        theme.applicationInfo.sourceDir = sourceDir;
        theme.applicationInfo.publicSourceDir = publicSourceDir;
        theme.applicationInfo.nonLocalizedLabel = label;
        ComponentName lookup = new ComponentName(theme.packageName, theme.packageName + ".Lookup");
        IntentFilter filter = new IntentFilter("com.seldedex.lockscreen.theme.LOOKUP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).installPackage(theme);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(lookup);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(lookup, filter);
    }

    /** Opens the theme list from its entry in the settings. */
    private ThemeSettingsActivity openThemes() {
        Preference entry = preferences.findPreference(preferences.getString(R.string.pref_select_theme_key));
        ReflectionHelpers.callInstanceMethod(entry, "performClick",
                ClassParameter.from(PreferenceScreen.class, preferences.getPreferenceScreen()));
        Intent started = shadowOf(preferences).getNextStartedActivity();
        return Robolectric.buildActivity(ThemeSettingsActivity.class, started).setup().get();
    }

    @Test
    public void themePickerSelectsAnInstalledThemeForTheLockScreen() {
        Context context = RuntimeEnvironment.getApplication();
        installTheme("com.example.theme", "Example theme", context.getPackageResourcePath(), context.getPackageResourcePath());

        ThemeSettingsActivity screen = openThemes();
        ListView list = screen.themeList;
        assertEquals(2, list.getCount());
        assertEquals(context.getPackageName(), ((com.evririo.lockscreen.theme.ThemeInfo) list.getItemAtPosition(0)).getPackageName());

        list.performItemClick(null, 1, 1);
        assertEquals("com.example.theme", context.getSharedPreferences("themes", 0).getString("pkg_", null));
        assertEquals("com.example.theme", LockscreenApp.getLightTheme().getPackageName());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0);
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.theme", uninstall.getDataString());

        screen.findViewById(R.id.load_more_themes).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("market://search?q=com.seldedex.lockscreen.theme"));
    }

    @Test
    public void themeListOpensWhenAnInstalledThemesPublicApkCannotBeRead() {
        // a forward-locked theme: its public source is a resources-only zip, not an APK to parse
        installTheme("com.example.lockedtheme", "Locked theme", "/data/app-private/com.example.lockedtheme-1.apk",
                "/data/app/com.example.lockedtheme-1.zip");

        ListView list = openThemes().themeList;
        assertEquals(2, list.getCount());
        assertEquals("com.example.lockedtheme", ((com.evririo.lockscreen.theme.ThemeInfo) list.getItemAtPosition(1)).getPackageName());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Locked theme", ((android.widget.TextView) row.findViewById(R.id.theme_name_view)).getText().toString());
    }

    @Test
    public void widgetSizesAreSavedOnDoneAndRemovedOnReset() {
        Robolectric.buildActivity(LockerActivity.class, lockScreen).setup();
        com.evririo.lockscreen.surface.SurfaceView.getInstance().getDrawController().layoutItems(480, 800);
        WidgetSettingActivity screen = open(R.string.setting_resize_widgets_key, WidgetSettingActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.widget_resize_list_view_id);
        assertEquals(3, list.getCount());
        View batteryRow = list.getAdapter().getView(2, null, list);
        int before = screen.widgetSizes[2];
        batteryRow.findViewById(R.id.pref_btn_left).performClick();
        assertEquals(before - 1, screen.widgetSizes[2]);

        screen.findViewById(R.id.button_done_id).performClick();
        String batteryKey = screen.getString(R.string.setting_screen_widget_battery_size_key);
        assertEquals(before - 1, PreferenceManager.getDefaultSharedPreferences(screen).getInt(batteryKey, -1));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        screen.findViewById(R.id.button_reset_id).performClick();
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(screen).contains(batteryKey));
    }

    @Test
    public void widgetColourIsSavedWhereTheWidgetsReadIt() {
        ColorPickerPreference colour = (ColorPickerPreference) preferences.findPreference(
                preferences.getString(R.string.setting_color_selection_key));
        ReflectionHelpers.callInstanceMethod(colour, "onClick");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) colour.getDialog();
        View square = dialog.findViewById(R.id.ambilwarna_viewSatBri);
        assertTrue(square.getMeasuredWidth() > 0);
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getMeasuredWidth(), 0, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        int saved = PreferenceManager.getDefaultSharedPreferences(preferences)
                .getInt(preferences.getString(R.string.setting_color_selection_key), 0);
        float[] hsv = new float[3];
        Color.colorToHSV(saved, hsv);
        assertEquals(1f, hsv[1], 0.01f);
        assertEquals(1f, hsv[2], 0.01f);
    }

    @Test
    public void pickedBackgroundIsSavedAndShownByTheTheme() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        RowProvider.register("test.gallery", new String[] { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.ORIENTATION },
                picked.getAbsolutePath(), "picked.png", 90);

        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.availMem = 256L << 20;
        shadowOf((android.app.ActivityManager) preferences.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ActivityController<BackgroundPickerActivity> controller = start(R.string.setting_theme_use_personal_picture_key, BackgroundPickerActivity.class);
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the screen turns while the gallery is open: the picker is made anew in its process
        controller.recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        BackgroundPickerActivity picker = controller.get();
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/1")));
        ShadowLooper.idleMainLooper();

        picker.findViewById(R.id.bp_save_button).performClick();
        for (int i = 0; i < 50 && !picker.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringExtra("image_file_path");
        assertTrue(new File(path).isFile());
        ShadowLooper.idleMainLooper();
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) LockscreenApp.getLightTheme().getBackground()).getBitmap();
        assertEquals(BitmapFactory.decodeFile(path).getWidth(), shown.getWidth());
        // the picture is turned upright, so the screen-shaped selection gives a portrait background
        assertTrue(shown.getHeight() > shown.getWidth());
    }

    @Test
    public void ratingDialogYesOpensTheStoreRemindAndNoAreRecorded() {
        Message ask = Message.obtain();
        ask.what = 1;
        Bundle data = new Bundle();
        data.putString("package_name", "com.example.plugin");
        data.putString("item_name", "Example");
        ask.setData(data);
        assertTrue(preferences.handleMessage(ask));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.example.plugin", shadowOf(preferences).getNextStartedActivity().getDataString());
        android.content.SharedPreferences rating = preferences.getSharedPreferences("rate_events", 0);
        assertTrue(rating.getBoolean("is_package_rated_com.example.plugin", false));

        rating.edit().putInt("rate_event_counter_com.example.plugin", 3).commit();
        preferences.handleMessage(Message.obtain(ask));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, rating.getInt("rate_event_counter_com.example.plugin", -1));

        preferences.handleMessage(Message.obtain(ask));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rating.getBoolean("stop_everything", false));
        assertTrue(!rating.contains("is_package_rated_com.example.plugin"));
    }

    private ShortcutSettingsActivity openCategory(int position) {
        ShortcutSettingsActivity screen = open(R.string.setting_set_up_shortcuts_key, ShortcutSettingsActivity.class);
        ((ListView) screen.findViewById(R.id.settings_shortcut_list)).performItemClick(null, position, position);
        return screen;
    }

    @Test
    public void loweringTheSlotCountDeletesTheSlotsAboveIt() throws Exception {
        installApp("com.example.notes");
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo notes = context.getPackageManager().getApplicationInfo("com.example.notes", 0);
        ShortcutDatabase store = new ShortcutDatabase(context);
        for (int order = 0; order < 5; order++) {
            store.replaceShortcut(ShortcutFactory.getInstance().createShortcut(context, notes, PanelCategory.Apps,
                    order, ShortcutItem.ShortcutStatus.Disabled));
        }
        ShortcutSettingsActivity screen = openCategory(3);
        ((SeekBar) screen.findViewById(R.id.swd_slider)).setProgress(1);

        assertEquals(3, ((ListView) screen.findViewById(R.id.shortcuts_leaf_list)).getCount());
        java.util.List<ShortcutItem> left = store.getShortcutsByCategory(PanelCategory.Apps);
        assertEquals(3, left.size());
        for (ShortcutItem item : left) {
            assertTrue(item.getOrder() < 3);
        }
        // the server's shortcut pushes see the same limit
        assertEquals(3, store.getOccupiedPositions().get(PanelCategory.Apps).length);
    }

    @Test
    public void typingInTheAppChoiceFiltersTheList() {
        installApp("com.example.notes");
        installApp("com.example.music");
        ShortcutSettingsActivity screen = openCategory(3);
        ((ListView) screen.findViewById(R.id.shortcuts_leaf_list)).performItemClick(null, 0, 0);
        AppSelectDialog dialog = (AppSelectDialog) ShadowDialog.getLatestDialog();
        ListView apps = (ListView) dialog.findViewById(R.id.apps_list);
        ((android.widget.EditText) dialog.findViewById(R.id.app_name_edit)).setText("NOTES");
        assertEquals(2, apps.getCount());
        assertEquals("com.example.notes", ((ApplicationInfo) apps.getItemAtPosition(1)).packageName);
    }

    @Test
    public void checkingASlotSwitchesItsNotificationsForThatApp() throws Exception {
        installApp("com.example.notes");
        Context context = RuntimeEnvironment.getApplication();
        com.evririo.lockscreen.utils.AppUtils.isFirstRun(context);
        ApplicationInfo notes = context.getPackageManager().getApplicationInfo("com.example.notes", 0);
        new ShortcutDatabase(context).replaceShortcut(ShortcutFactory.getInstance().createShortcut(context, notes,
                PanelCategory.Text, 0, ShortcutItem.ShortcutStatus.Checked));
        ShortcutSettingsActivity screen = openCategory(1);
        ListView slots = (ListView) screen.findViewById(R.id.shortcuts_leaf_list);
        android.widget.CheckBox check = (android.widget.CheckBox) slots.getAdapter().getView(0, null, slots)
                .findViewById(R.id.shortcut_enabled);
        assertTrue(check.isChecked());

        check.performClick();
        assertEquals(ShortcutItem.ShortcutStatus.Unchecked,
                new ShortcutDatabase(context).getShortcut(PanelCategory.Text, 0).getStatus());
        check.performClick();
        assertEquals(ShortcutItem.ShortcutStatus.Checked,
                new ShortcutDatabase(context).getShortcut(PanelCategory.Text, 0).getStatus());
    }

    @Test
    public void speedDialSlotTakesThePickedPhoneAndDefaultClearsIt() {
        java.io.ByteArrayOutputStream photo = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        RowProvider.register("com.android.contacts", new String[] { ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.Photo.PHOTO }, 42L, "Ann", "555 0100", photo.toByteArray());
        ShortcutSettingsActivity screen = openCategory(0);
        ListView slots = (ListView) screen.findViewById(R.id.shortcuts_leaf_list);
        assertEquals(4, slots.getCount());

        slots.performItemClick(null, 2, 2);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.apps_list)).performItemClick(null, 1, 1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "42")));
        android.content.SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals("42", settings.getString("contacts_number2", null));
        assertEquals("Ann", ((SpeedDialContact) slots.getItemAtPosition(2)).getName());

        slots.performItemClick(null, 2, 2);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.apps_list)).performItemClick(null, 0, 0);
        assertEquals("", settings.getString("contacts_number2", null));
        assertEquals(null, slots.getItemAtPosition(2));
    }

    @Test
    public void aPluginIsNotTurnedOnPastTheDrawerLimit() {
        PluginSettingActivity screen = open(R.string.setting_plugin_key, PluginSettingActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.settings_plugin_list);
        for (int row = 0; row < list.getCount(); row++) {
            PluginSettingActivity.PluginItem item = (PluginSettingActivity.PluginItem) list.getItemAtPosition(row);
            android.widget.CheckBox box = (android.widget.CheckBox) list.getAdapter().getView(row, null, list)
                    .findViewById(R.id.plugin_enable);
            if (item.getPlugin().isDrawerWithChildren() || box.isChecked()) {
                continue;
            }
            boolean allowed = com.evririo.lockscreen.plugincontroller.DrawerLimitDialog.getInstance().canAddDrawer(screen);
            box.performClick();
            assertEquals(allowed, PluginSettingActivity.isPluginEnabledInPrefs(screen, item.getPlugin()));
            if (!allowed) {
                assertTrue(!box.isChecked());
                return;
            }
        }
        throw new AssertionError("the limit was never reached");
    }
}
