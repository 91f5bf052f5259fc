package com.evririo.lockscreen;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evririo.lockscreen.background.BackgroundLoader;
import com.evririo.lockscreen.customization.ShortcutFetcherIntentService;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.searchwidget.SearchWidget;
import com.evririo.lockscreen.theme.ThemeImageType;
import com.welrenex.android.sdk.WelreNexSdk;

import java.io.IOException;

/**
 * Entry point of the lock-screen library for its host application. init builds the library's
 * application state (LockscreenApp) once; the other members enable the locker and hand the host's
 * branding on to the theme, the search widget and the shortcuts.
 */
public class Lockscreen {
    public static String TAG = "Lockscreen";

    /** Package of the lock screen's own app; when it is installed, this copy steps aside. */
    static final String OTHER_LOCKER_PACKAGE = "com.evririo.lockscreen";

    private static Lockscreen instance = null;

    final Context mApplicationContext;

    /** This app carries the lock screen as its own product. */
    Mode mode = Mode.STANDALONE;

    /**
     * How the library is carried: as the app itself, or bundled in a host application.
     */
    public enum Mode {
        STANDALONE(1, R.raw.ct_default_json_standalone, R.string.pref_enable_lockscreen_title_sa),
        BUNDLED(0, R.raw.ct_default_json_bundled, R.string.pref_enable_lockscreen_title_bundled);

        private final int welrenexCampaign;
        private final int defaultJson;
        private final int enableDisableTitle;

        Mode(int welrenexCampaign, int defaultJson, int enableDisableTitle) {
            this.welrenexCampaign = welrenexCampaign;
            this.defaultJson = defaultJson;
            this.enableDisableTitle = enableDisableTitle;
        }

        public CharSequence getPreferencesActivityTitle(Context context) {
            return context.getString(R.string.pref_screen_title);
        }

        public CharSequence getEnableDisableOptionTitle(Context context) {
            return context.getString(enableDisableTitle);
        }

        public String getFaqPageUrl(Context context) {
            return WelreNexSdk.getInstance(context).getFaqUrl(asWelrenexInt());
        }

        public CharSequence getNotificationTextInRoaming(Context context) {
            return context.getString(R.string.notification_text_in_roaming);
        }

        public int getDefaultJson() {
            return defaultJson;
        }

        /** The phone-campaign number that WelreNexSdk's FAQ and search URLs take. */
        public int asWelrenexInt() {
            return welrenexCampaign;
        }
    }

    /**
     * The shortcut categories a host may fill; the names are those of the shortcut panels.
     */
    public enum SettableCategory {
        Contact, Text, Camera, Apps
    }

    private Lockscreen(Application application) {
        mApplicationContext = application;
    }

    /**
     * Builds the library state on the first call for an application; later calls for it do
     * nothing. Must run on a thread with a Looper (the main thread), as LockscreenApp creates its
     * handlers there.
     */
    public static synchronized void init(Application application) {
        if (instance != null && instance.mApplicationContext == application) {
            return;
        }
        instance = new Lockscreen(application);
        final LockscreenApp app = new LockscreenApp(application);
        app.onCreate();

        final RegistrationTask registration = new RegistrationTask();
        registration.packageName = application.getPackageName();
        registration.appState = app;
        ExecutorManager.INSTANCE.queueExecutor.execute(registration);
    }

    /**
     * Null until init has run.
     */
    public static Lockscreen getInstance() {
        return instance;
    }

    public static Intent getLaunchLockscreenIntent() {
        return new Intent(instance.mApplicationContext, LockerActivity.class).putExtra("origin", "NA");
    }

    /**
     * LockerActivity's component state marks the whole set, as in SetComponentsEnabledTask.
     */
    public boolean isEnabled() {
        return mApplicationContext.getPackageManager().getComponentEnabledSetting(
                new ComponentName(mApplicationContext, LockerActivity.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public void setEnabled(boolean enable) {
        setComponentsEnabled(mApplicationContext, enable, false, null);
    }

    /**
     * The callback runs on the worker thread once the components are switched.
     */
    public void setEnabledAsync(boolean enable, Runnable callback) {
        setComponentsEnabled(mApplicationContext, enable, true, callback);
    }

    void setComponentsEnabled(Context context, boolean enable, boolean async, Runnable callback) {
        final SetComponentsEnabledTask task = new SetComponentsEnabledTask(this, context, enable, async, callback);
        if (async) {
            ExecutorManager.INSTANCE.serialExecutor.execute(task);
        } else {
            task.run();
        }
    }

    public boolean isOtherLockerAlreadyInstalled() {
        if (OTHER_LOCKER_PACKAGE.equals(mApplicationContext.getPackageName())) {
            return false;
        }
        try {
            mApplicationContext.getPackageManager().getPackageInfo(OTHER_LOCKER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Mode getMode() {
        return mode;
    }

    public String getHostApplicationName() {
        return mApplicationContext.getApplicationInfo().loadLabel(mApplicationContext.getPackageManager()).toString();
    }

    public void setBackground(Bitmap background) {
        saveThemeImage(background, ThemeImageType.HOST_BACKGROUND);
    }

    public void setTutorial(Bitmap tutorial) {
        saveThemeImage(tutorial, ThemeImageType.TUTORIAL_IMAGE);
    }

    private void saveThemeImage(Bitmap bitmap, ThemeImageType type) {
        try {
            BackgroundLoader.saveBitmap(mApplicationContext, bitmap, type.getFilename());
            LockscreenApp.getLightTheme().reloadImage(type);
        } catch (IOException e) {
            Log.w(TAG, "could not save " + type, e);
        }
    }

    public void setBrandAttribution(Drawable logo, String name, Drawable arrow) {
        SearchWidget.saveBrandSettings(mApplicationContext, logo, name, arrow);
    }

    public void setWidgetsColor(int color) {
        LockscreenApp.getLightTheme().setCustomWidgetColor(color);
    }

    /**
     * Added as a virtual shortcut by ShortcutFetcherIntentService, which fetches the icon.
     */
    public void setShortcut(String appName, String packageName, String imageUrl, SettableCategory category) {
        final Intent intent = new Intent(mApplicationContext, ShortcutFetcherIntentService.class);
        intent.putExtra("shortcut_package_1", packageName);
        intent.putExtra("shortcut_icon_url_1", imageUrl);
        intent.putExtra("shortcut_category_1", category.name());
        intent.putExtra("shortcut_label_1", appName);
        mApplicationContext.startService(intent);
    }
}
