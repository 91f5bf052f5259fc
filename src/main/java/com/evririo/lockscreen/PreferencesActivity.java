/*
 * Builds the settings screen from an XML preference resource and wires each preference to its own
 * listener object. onCreate reads the force_disable flag before the setup methods use it. Each
 * pause or resume finishes the screen once LockerActivity has been disabled. finish, which Back
 * also reaches, relaunches LockerActivity while the lockscreen is enabled and not forced off.
 * Version changes are recorded in default shared preferences, which onStart then reads to send a
 * first-run event, and as a Handler.Callback the activity shows a rating dialog on message 1.
 */
package com.evririo.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.launcher.HomeButtonWizardManager;
import com.evririo.lockscreen.launcher.LauncherUtils;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.rating.RatingManager;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.settings.RatingDialog;
import com.evririo.lockscreen.settings.ShortcutSettingsActivity;
import com.evririo.lockscreen.settings.views.TogglePreference;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PreferencesActivity extends PreferenceActivity implements Handler.Callback {
    private final static String TAG = PreferencesActivity.class.getSimpleName();
    /**
     * Static, so the formatted date is computed once per process and then reused by every
     * instance.
     */
    public static String cachedBuildDate = null;
    AnalyticsTracker statistics;
    /**
     * True when force_disable is stored or LockerActivity was found disabled; it greys out the
     * enable checkbox and stops finish from relaunching the locker.
     */
    boolean forceDisabled;
    private SharedPreferences mPreferences;
    /**
     * Taken from extra_is_from_launcher, which defaults to true when the extra is absent.
     */
    private boolean isFromLauncher;

    @SuppressLint("NewApi")
    final CharSequence getBuildDate() throws PackageManager.NameNotFoundException {
        if (null != cachedBuildDate) {
            return cachedBuildDate;
        }

        long time;
        // The time of the classes.dex entry inside the installed APK serves as the build time. If
        // the APK cannot be read, the package's lastUpdateTime is used instead. Any other failure,
        // such as a NullPointerException when the entry is missing, falls back to the APK file's
        // modification time.
        try {
            final ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
            final ZipFile zf = new ZipFile(ai.sourceDir);
            final ZipEntry ze = zf.getEntry("classes.dex");
            time = ze.getTime();
            zf.close();
        } catch (final IOException e) {
            time = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            String appFile = getPackageManager().getApplicationInfo(getPackageName(), 0).sourceDir;
            time = new File(appFile).lastModified();
        }
        // Formatted with the default locale's short date and time style; only the formatted string
        // is cached.
        cachedBuildDate = SimpleDateFormat.getInstance().format(new Date(time));
        return cachedBuildDate;
    }

    /**
     * Finishes when LockerActivity has been disabled.
     */
    private void checkLockerActivityEnabled() {
        final ComponentName cm = new ComponentName(this, LockerActivity.class);
        // Setting forceDisabled before finish() keeps the overridden finish from starting the
        // disabled LockerActivity.
        if (getPackageManager().getComponentEnabledSetting(cm) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            Log.d(TAG, "LockerActivity is disabled, finishing");
            forceDisabled = true;
            finish();
        }
    }

    public static boolean isLockscreenEnabled(Context context) {
        // Reads the enable-lockscreen checkbox value and treats an unset preference as enabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.setting_enable_lockscreen_pref_key), true);
    }


    @Override
    public void finish() {
        // Leaving settings returns to the locker: LockerActivity is started with origin NA
        // whenever the lockscreen is enabled and not forced off. A failure to start it is only
        // logged, so the activity still finishes.
        if (Lockscreen.getInstance().isEnabled() && !forceDisabled) {
            Intent intent = new Intent(getApplicationContext(), LockerActivity.class);
            intent.putExtra("origin",
                    "NA");
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
        super.finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1 is handled and reported as handled, even when no dialog appears because
        // the device is offline; any other code returns false.
        boolean result = false;

        switch (msg.what) {
            // request to show the rating dialog
            case 1:
                if (ConnectionStateListener.getInstance().isConnectedNow()) {
                    Bundle bundle = msg.getData();
                    // The message bundle must carry package_name and item_name for the dialog.
                    new RatingDialog(PreferencesActivity.this, bundle.getString("package_name"),
                            bundle.getString("item_name")).show();
                }

                result = true;
                break;

        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful widget resize or background pick finishes the screen, which through
        // finish() returns to the locker.
        if (requestCode == R.id.change_widget_size) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == R.id.pick_custom_background) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == R.id.hbw__set_launcher_after_unlock_id
                || requestCode == R.id.hbw__set_launcher_after_clear) {
            HomeButtonWizardManager hbwm = HomeButtonWizardManager.getInstance();
            hbwm.onActivityResult(this, requestCode, resultCode, data);
        }

        // Runs for every request code, so after any returning activity the home-button toggle
        // mirrors whether this app is currently the default launcher.
        TogglePreference prefEnableHomeScreenSolution = (TogglePreference) findPreference(getString(R.string.setting_enable_home_button_solution_key));
        prefEnableHomeScreenSolution.setChecked(LauncherUtils.isDefaultLauncher(this));
    }

    @Override
    public void onBackPressed() {
        // Routed through finish() so that Back also triggers the locker relaunch.
        finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Lockscreen.getInstance().getMode().getPreferencesActivityTitle(this));

        addPreferencesFromResource(R.xml.ct_preferences);

        isFromLauncher = getIntent().getBooleanExtra("extra_is_from_launcher", true);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Must be read before setupLockscreenPreference, which derives the checkbox state from it.
        forceDisabled = mPreferences.getBoolean("force_disable", false);


        setupLockscreenPreference();
        setupSecurityPreferences();
        setupThemePreferences();
        setupFunctionalityPreferences();
        setupAboutPreferences();
        setupHomeButtonPreferences();
        setupFaqPreference();

        // The tracker is created before checkAppVersionChange and onStart, both of which use it.
        statistics = AnalyticsTracker.getInstance(PreferencesActivity.this);
        statistics.dispatchTracker();

        try {
            // A NameNotFoundException only prints its stack trace, and the screen still opens.
            checkAppVersionChange();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Checked on both pause and resume, so the screen closes as soon as LockerActivity has
        // been disabled.
        checkLockerActivityEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a rating event for this package and app name with the value 3, passing this
        // activity, which implements Handler.Callback.
        RatingManager.getInstance(getApplicationContext()).addEvent(getPackageName(), getString(R.string.app_name), 3, this);

        checkLockerActivityEnabled();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, MessageFormat.format("locale={0} resource={1}", Locale.getDefault(), getString(R.string.language_of_pack)));

        // Defaults to true when absent, and checkAppVersionChange sets it back to true after any
        // version change, so an upgrade is also tracked here as an installed application.
        final boolean firstRun = mPreferences.getBoolean("is_running_for_first_time_key", true);

        if (firstRun) {
            statistics.trackInstalledApplication();
        }

        // The flag is cleared only while the lockscreen is enabled; with it disabled, the install
        // event is sent again on each start.
        if (firstRun && isLockscreenEnabled(this)) {
            final SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("is_running_for_first_time_key", false);
            editor.commit();
        }


    }

    private void bindActivityPreference(final int prefKey, final Class<? extends Activity> activity) {
        // The preference key comes from a string resource, and a click starts the given activity
        // through ActivityLaunchClickListener.
        final Preference preference = findPreference(getString(prefKey));
        preference.setOnPreferenceClickListener(new ActivityLaunchClickListener(this, activity));
    }

    /*
     * Marks the preference as changed by the user.
     */
    final void commitUserPreference(final Preference changedPreference) {
        final SharedPreferences.Editor editor = changedPreference.getEditor();

        if (editor != null) {
            // The marker key is the preference key plus _byuser; for the key vibrate, the stored
            // flag is vibrate_byuser = true.
            editor.putBoolean(String.format("%s_byuser", changedPreference.getKey()), true);
            // Committed only when the preference itself would commit.
            if (changedPreference.shouldCommit()) {
                editor.commit();
            }
        }
    }

    /*
     * Adds the device language to the FAQ URL.
     */
    private void setupFaqPreference() {
        final Preference faq = findPreference(getString(R.string.setting_faq_key));
        Uri baseUrl = Uri.parse(Lockscreen.getInstance().getMode().getFaqPageUrl(this));
        Uri.Builder faqUrl = baseUrl.buildUpon();
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();

        // The default locale's language code becomes the lang query parameter; with an English
        // locale, the link gets lang=en added to the mode's base FAQ address.
        faqUrl.appendQueryParameter("lang", language);
        faqUrl = faqUrl.build().buildUpon();
        Intent faqIntent = new Intent(Intent.ACTION_VIEW, faqUrl.build());

        // Clicking the preference then opens the link with ACTION_VIEW.
        faq.setIntent(faqIntent);

    }

    private void setupHomeButtonPreferences() {

        HomeButtonWizardManager hbwm = HomeButtonWizardManager.getInstance();
        // The shared wizard manager is given a HomeButtonSettingSync bound to this activity.
        hbwm.setCallback(new HomeButtonSettingSync(this));

        TogglePreference prefEnableHomeScreenSolution = (TogglePreference) findPreference(getString(R.string.setting_enable_home_button_solution_key));
        // The initial state comes from the system default launcher, not from the stored preference
        // value.
        prefEnableHomeScreenSolution.setChecked(LauncherUtils.isDefaultLauncher(this));
        prefEnableHomeScreenSolution.setOnPreferenceChangeListener(new LauncherChangeListener(PreferencesActivity.this, hbwm));

        Preference prefSetLauncherAfterUnlock = findPreference(getString(R.string.setting_set_launcher_after_unlock_key));
        prefSetLauncherAfterUnlock.setOnPreferenceClickListener(new LauncherSettingsClickListener(PreferencesActivity.this, hbwm));

        Preference prefHomeButtonSettings = findPreference(getString(R.string.setting_home_button_settings_key));
        prefHomeButtonSettings.setOnPreferenceClickListener(new ClearCacheClickListener(PreferencesActivity.this));

    }

    private void setupSecurityPreferences() {
        final Preference deviceUnlockPref = findPreference(getString(R.string.settings_security_category_key));
        deviceUnlockPref.setOnPreferenceClickListener(new PasswordClickListener(this));

        final Preference use_native_security = findPreference(getString(R.string.setting_disable_native_security_key));

        // A boolean resource decides whether the native security option is offered. When it is
        // false, the option is removed from the functionality category and none of its listeners
        // are set.
        if (getResources().getBoolean(R.bool.is_need_to_display_use_native_security_option)) {
            use_native_security.setOnPreferenceChangeListener(new PasswordChangeListener(this));

            final Preference setNativePassword = findPreference(getString(R.string.setting_native_security_key));
            setNativePassword.setOnPreferenceClickListener(new SetPasswordClickListener(this));

            // Same key as use_native_security, so that one preference gets both the change
            // listener and this click listener.
            final Preference useLocker = findPreference(getString(R.string.setting_disable_native_security_key));
            useLocker.setOnPreferenceClickListener(new SetPasswordAltClickListener(this));
        } else {
            ((PreferenceCategory) findPreference(getString(R.string.pref_category_functionality_key))).removePreference(use_native_security);
        }
    }

    private void setupLockscreenPreference() {
        final boolean enabled = !forceDisabled;
        final LockscreenApp app = LockscreenApp.getInstance();
        // True only when the screen was opened from the launcher, or without the extra, while
        // AppUtils reports the lockscreen disabled. It is passed for both flags of
        // setLockerEnabled, and isFromLauncher picks the reason string.
        final boolean pkgEnable_NotUser = isFromLauncher && AppUtils.isLockscreenEnabled(this) == false;
        app.setLockerEnabled(enabled, pkgEnable_NotUser, pkgEnable_NotUser, isFromLauncher ? "icon_click_after_disable" : "not from launcher");
        final Lockscreen lockscreen = Lockscreen.getInstance();

        final CheckBoxPreference enableLockerPref = (CheckBoxPreference) findPreference(getString(R.string.setting_enable_lockscreen_pref_key));

        enableLockerPref.setTitle(lockscreen.getMode().getEnableDisableOptionTitle(this));
        // The checkbox shows enabled unless forced off, and when forced off it is also greyed out
        // so the user cannot turn it back on here.
        enableLockerPref.setChecked(enabled);

        enableLockerPref.setEnabled(!forceDisabled);
        // Missed-notification tracking follows the same enabled state.
        MissedNotificationTracker.setEnabled(enabled);
        enableLockerPref.setOnPreferenceChangeListener(new DisabledChangeListener(this));
        enableLockerPref.setOnPreferenceClickListener(new ToggleClickListener(this, lockscreen, enableLockerPref));
    }

    private void setupThemePreferences() {
        // Each key must exist in ct_preferences, since the lookups below are used without a null
        // check.
        Preference prefChooseBackground = findPreference(getString(R.string.setting_theme_use_personal_picture_key));
        prefChooseBackground.setOnPreferenceClickListener(new BackgroundPickerClickListener(this));

        Preference prefBackgroundReset = findPreference(getString(R.string.setting_theme_revert_original_background_key));
        prefBackgroundReset.setOnPreferenceClickListener(new UserBackgroundClickListener(this));

        Preference prefScreenWidgetsSetup = findPreference(getString(R.string.setting_screen_widgets_setup_key));
        prefScreenWidgetsSetup.setOnPreferenceClickListener(new BackgroundResetClickListener(this));

        Preference prefScreenWidgetsResize = findPreference(getString(R.string.setting_resize_widgets_key));
        prefScreenWidgetsResize.setOnPreferenceClickListener(new WidgetSizeClickListener(this));

        final String liveScreenKey = getString(R.string.setting_screen_widgets_date_enabled_key);
        Preference prefLiveScreen = findPreference(liveScreenKey);
        prefLiveScreen.setOnPreferenceChangeListener(new LiveScreenChangeListener(this));

        final String lockscreenKey = getString(R.string.setting_screen_widgets_clock_enabled_key);
        Preference prefLockscreen = findPreference(lockscreenKey);
        prefLockscreen.setOnPreferenceChangeListener(new LockscreenChangeListener(this));

        final String notificationsKey = getString(R.string.setting_screen_widgets_battery_meter_enabled_key);
        Preference prefNotifications = findPreference(notificationsKey);
        prefNotifications.setOnPreferenceChangeListener(new NotificationChangeListener(this));

    }


    private void setupFunctionalityPreferences() {
        // Plugin and shortcut settings open their activities directly; the remaining preferences
        // get click or change listeners.
        bindActivityPreference(R.string.setting_plugin_key, PluginSettingActivity.class);

        bindActivityPreference(R.string.setting_set_up_shortcuts_key, ShortcutSettingsActivity.class);

        // Advanced
        Preference prefAdvanced = findPreference(getString(R.string.setting_advanced_key));
        prefAdvanced.setOnPreferenceClickListener(new ResetClickListener(PreferencesActivity.this));

        // Advanced hint
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.setting_advanced_hint_enabled_key));
        pref.setOnPreferenceChangeListener(new ShowOnLockChangeListener(PreferencesActivity.this));


        // Hide status bar
        pref = (CheckBoxPreference) findPreference(getString(R.string.setting_hide_status_bar));
        pref.setOnPreferenceChangeListener(new WeatherChangeListener(PreferencesActivity.this));

        //data in roaming
        CheckBoxPreference prefDataInRoaming = (CheckBoxPreference) findPreference(getString(R.string.setting_data_in_roaming));
        prefDataInRoaming.setOnPreferenceChangeListener(new SoundChangeListener(PreferencesActivity.this));

        //vibrate
        CheckBoxPreference prefVibrate = (CheckBoxPreference) findPreference(getString(R.string.setting_vibrate_key));
        prefVibrate.setOnPreferenceChangeListener(new VibrationChangeListener(PreferencesActivity.this));

        //swipe direction
        CheckBoxPreference prefDirection = (CheckBoxPreference) findPreference(getString(R.string.setting_direction_key));
        prefDirection.setOnPreferenceChangeListener(new VolumeChangeListener(PreferencesActivity.this));

        //mute slider (show/hide)
        CheckBoxPreference prefShow = (CheckBoxPreference) findPreference(getString(R.string.show_mute_slider_key));
        prefShow.setOnPreferenceChangeListener(new LocationChangeListener(PreferencesActivity.this));
    }

    private void setupAboutPreferences() {
        try {
            // Any exception here, including a missing preference, is printed and leaves the rest
            // of the about section unset.
            final PreferenceCategory aboutApp = (PreferenceCategory) findPreference(getString(R.string.setting_about_app_key));
            aboutApp.setTitle(getString(R.string.setting_about_app));
            final Preference aboutAppTitle = findPreference(getString(R.string.setting_about_app_title_key));
            // BUNDLED mode drops the about-title entry. STANDALONE titles it with the host
            // application name, shows the installed versionName as the version summary, and hands
            // the build-date preference to the title's click listener.
            switch (Lockscreen.getInstance().getMode()) {
                case BUNDLED: {
                    aboutApp.removePreference(aboutAppTitle);
                    break;
                }
                case STANDALONE: {
                    final Preference appVersion = findPreference(getString(R.string.setting_app_version_key));
                    final Preference buildDate = findPreference(getString(R.string.setting_release_date_key));
                    final String applicationName = Lockscreen.getInstance().getHostApplicationName();
                    aboutAppTitle.setTitle(getString(R.string.setting_about_app_text, applicationName));
                    appVersion.setSummary(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                    aboutAppTitle.setOnPreferenceClickListener(new SummaryUpdateClickListener(this, buildDate));
                    break;
                }
                default: {
                    // Other modes change nothing; this fails only when assertions are enabled.
                    assert false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void checkAppVersionChange() throws PackageManager.NameNotFoundException {
        // An empty default marks a first install: the version is stored and the first-run flag is
        // set, but there is no what's-new screen and no upgrade event. Going from 1.0 to 1.1
        // writes the same values plus show_whatsnew, and trackUpgrade receives 1.0 and 1.1.
        String lastVersion = mPreferences.getString("last_app_version_key", "");
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        String versionName = packageInfo.versionName;

        // Compared case-insensitively, so only a changed versionName counts as a new version, not
        // a changed versionCode alone.
        if (!lastVersion.equalsIgnoreCase(versionName)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("last_app_version_key", versionName);
            editor.putInt("last_app_version_code_key", packageInfo.versionCode);
            editor.putBoolean("is_running_for_first_time_key", true);

            if (!TextUtils.isEmpty(lastVersion)) {
                //always display whatsnew
                editor.putBoolean("show_whatsnew", true);

                statistics.trackUpgrade(lastVersion, versionName);
            }
            editor.commit();
        }
    }

    final void showUnsupportedThemeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ls_current_theme_does_not_support_this_option);
        builder.setCancelable(true);
        // The dialog is cancelable, and its single neutral button uses a DialogDismissListener for
        // this activity.
        builder.setNeutralButton(R.string.ls_dismiss_button_label, new DialogDismissListener(this));
        builder.show();
    }
}
