package com.evririo.lockscreen.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.background.BackgroundLoader;
import com.evririo.lockscreen.lib.R;
import com.seldedex.lockscreen.LockscreenMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The theme the lock screen draws with, after the app's first start.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    private Context context;

    @Before
    public void firstStart() throws Exception {
        CoreTestSupport.resetSingletons();
        Robolectric.buildActivity(LockscreenMainActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        context = RuntimeEnvironment.getApplication();
    }

    private static int width(android.graphics.drawable.Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    @Test
    public void themeLoadsPackageResourcesAndStoredImages() throws Exception {
        Theme theme = LockscreenApp.getLightTheme();
        assertEquals(context.getPackageName(), theme.getPackageName());
        assertNotNull(theme.getRing());
        assertNotNull(theme.getCameraIcon());
        assertNotNull(theme.getContactFrame());
        assertNotNull(theme.getIconLockSvg());
        // with nothing chosen yet, the lock screen's resume check keeps the default theme as it is
        ThemeManager.getInstance().setDirty(false);
        ThemeManager.getInstance().refreshIfChanged();
        assertFalse(ThemeManager.getInstance().isDirty());
        assertTrue(theme == LockscreenApp.getLightTheme());

        // the first start stored the host's background and tutorial image
        assertTrue(theme.hasUserOrHostBackground());
        int host = BitmapFactory.decodeFile(new File(context.getFilesDir(),
                ThemeImageType.HOST_BACKGROUND.getFilename()).getPath()).getWidth();
        assertEquals(host, width(theme.getBackground()));
        assertNotNull(theme.getTutorialBackground());

        BackgroundLoader.saveBitmap(context, Bitmap.createBitmap(host + 7, 20, Bitmap.Config.ARGB_8888),
                ThemeImageType.USER_BACKGROUND.getFilename());
        theme.reloadImage(ThemeImageType.USER_BACKGROUND);
        assertEquals(host + 7, width(theme.getBackground()));
        theme.removeImage(ThemeImageType.USER_BACKGROUND);
        assertEquals(host, width(theme.getBackground()));

        Lockscreen.getInstance().setWidgetsColor(0xFF123456);
        assertEquals(0xFF123456, theme.getClockFontColor());
    }

    @Test
    public void configBroadcastSwitchesTheVirtualTheme() {
        ReflectionHelpers.setStaticField(ThemeManager.class, "sEnabled", true);
        context.sendBroadcast(new Intent("action_config_changed").putExtra("is_vtheme_enabled", "false"));
        ShadowLooper.idleMainLooper();
        assertFalse((Boolean) ReflectionHelpers.getStaticField(ThemeManager.class, "sEnabled"));
    }

    @Test
    public void aThemeApkSelectsItselfAndTheOldUserBackgroundAndColourGo() throws Exception {
        PackageInfo apk = new PackageInfo();
        apk.packageName = "com.example.theme";
        apk.applicationInfo = new ApplicationInfo();
        apk.applicationInfo.packageName = apk.packageName;
        apk.applicationInfo.sourceDir = context.getPackageResourcePath();
        apk.applicationInfo.publicSourceDir = context.getPackageResourcePath();
        shadowOf(context.getPackageManager()).installPackage(apk);
        Theme old = LockscreenApp.getLightTheme();
        BackgroundLoader.saveBitmap(context, Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888),
                ThemeImageType.USER_BACKGROUND.getFilename());
        old.reloadImage(ThemeImageType.USER_BACKGROUND);
        String colourKey = context.getString(R.string.setting_color_selection_key);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(colourKey, 0xFF00FF00).commit();

        ThemeManager.getInstance().handleIntent(new Intent().putExtra("origin", "com.example.theme")
                .putExtra("apk_type", "THEME_LIB"), context);

        assertEquals("com.example.theme", LockscreenApp.getLightTheme().getPackageName());
        assertEquals("com.example.theme", ThemeManager.getInstance().getSelectedPackage());
        assertFalse(new File(context.getFilesDir(), ThemeImageType.USER_BACKGROUND.getFilename()).exists());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains(colourKey));
    }
}
