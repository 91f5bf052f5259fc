/*
 * Static helpers that ask the PackageManager which app handles the HOME intent and decide whether
 * the lock screen's launcher is enabled. The device checks run once and are cached in static
 * fields for the rest of the process.
 */
package com.evririo.lockscreen.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.evririo.lockscreen.lib.R;

import java.util.List;

public class LauncherUtils {

    private static final String[] knownLauncherPackages = { "com.htc.launcher", "com.android.launcher",
            "com.sec.android.app.twlauncher" };

    private static boolean blackListChecked = false;
    private static boolean blackListed = false;
    private static boolean enabledChecked = false;
    private static boolean enabled = false;

    /**
     * Resolves MAIN/HOME with MATCH_DEFAULT_ONLY and returns the package of the activity that
     * would handle it.
     */
    public static String getDefaultLauncherPackage(Context context) {
        final Intent is = new Intent(Intent.ACTION_MAIN);
        is.addCategory(Intent.CATEGORY_HOME);
        return context.getPackageManager().resolveActivity(is, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
    }

    public static boolean isDefaultLauncher(Context context) {
        return getDefaultLauncherPackage(context).equalsIgnoreCase(context.getPackageName());
    }

    /**
     * A name passes only if it has more than three characters and a dot after the first character.
     * "com.htc.launcher" passes; "android" fails because it has no dot.
     */
    public static boolean isValidLauncherPackage(Context context) {
        String launcher = getDefaultLauncherPackage(context);

        return launcher != null && launcher.length() > 3 && launcher.indexOf('.') > 0;
    }

    /**
     * Returns every activity answering MAIN/HOME; callers compare the size with 1.
     */
    public static List<ResolveInfo> queryHomeActivities(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent is = new Intent(Intent.ACTION_MAIN);
        is.addCategory(Intent.CATEGORY_HOME);
        return packageManager.queryIntentActivities(is, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Compares Build.MODEL case-insensitively with each entry of the black_list array. The first
     * match stops the scan, and the answer is cached after the first call.
     */
    private static boolean isBlackListed(Context context) {
        if (!blackListChecked) {
            String[] blackList = context.getResources().getStringArray(R.array.black_list);
            String modelName = Build.MODEL;
            for (String model : blackList) {
                if (modelName.equalsIgnoreCase(model)) {
                    blackListed = true;
                    break;
                }
            }
            blackListChecked = true;
            return blackListed;
        }
        return blackListed;
    }

    /**
     * True when the model is on the black list or the is_launcher_enabled resource is true. It is
     * evaluated once per process, and later calls return the cached value.
     */
    public static boolean isLauncherEnabled(Context context) {
        if(enabledChecked) {
            return enabled;
        } else {
            enabled = isBlackListed(context) || context.getResources().getBoolean(R.bool.is_launcher_enabled);
            enabledChecked = true;
            return enabled;
        }
    }
}
