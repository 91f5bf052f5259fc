/*
 * Gathers candidate applications for the lock screen's Camera, Text and Apps shortcut panels and
 * turns them into ShortcutItem lists. Installed, camera, text and recent app lists live in static
 * fields, filled by initialize or lazily by the getters, and refresh reloads one category.
 * Shortcut lists are completed by placing apps in empty slots (createAdditionalShortcuts) and
 * merging the result back (mergeWithFallbacks). A combined icon draws the Apps panel icons on a
 * circle around a foreground icon and stays cached until the recent apps are reloaded.
 */
package com.evririo.lockscreen.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.ui.util.BitmapHelper;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShortcutHelper {

    /**
     * Cached application lists and combined icon
     */

    private static List<ApplicationInfo> installedApps = null;

    private static List<ApplicationInfo> cameraApps = null;

    private static List<ApplicationInfo> textApps = null;

    private static List<ApplicationInfo> recentApps = null;

    /**
     * Built from the Apps shortcuts, so loadRecentApps sets it back to null to force a redraw on
     * the next getOrCreateIcon call.
     */
    private static Drawable cachedIcon = null;

    private static String TAG = ShortcutHelper.class.getName();


    public static void initialize(Context context) {
        // Loading installed apps first lets getPhotoApps and getMessagingApps, called with all set
        // to true, copy that list instead of querying the package manager again.
        loadInstalledApps(context);
        cameraApps = getPhotoApps(context, true);
        textApps = getMessagingApps(context, true);
        loadRecentApps(context);
    }

    /**
     * Loads and caches icon
     *
     * @param base the background icon
     * @param overlay the foreground icon
     * @param context the context
     */
    public static Drawable getOrCreateIcon(Drawable base, Drawable overlay, Context context) {
        // The arguments are used only when no icon is cached; later calls return the stored
        // drawable even if base or overlay differ.
        if (cachedIcon == null)
            cachedIcon = createCombinedIcon(base, overlay, context);

        return cachedIcon;
    }

    /**
     * Creates shortcuts from application infos, considering the category
     */
    public static List<ShortcutItem> createShortcuts(Context context, List<ApplicationInfo> readList, PanelCategory category) {
        List<ShortcutItem> itemsList = new ArrayList<ShortcutItem>();
        ShortcutFactory factory = ShortcutFactory.getInstance();

        for (ApplicationInfo info : readList) {
            try {
                // Every item is created with order 0 and status None; any exception from the
                // factory skips that application instead of aborting the list.
                itemsList.add(factory.createShortcut(context, info, category, 0, ShortcutItem.ShortcutStatus.None));
            } catch (Exception e) {

            }
        }

        return itemsList;
    }

    /***
     * Creates a shortcut list which will be merged in the lock screen's shortcut panel
     *
     * @param shortcuts existing shortcuts
     * @param readListApps application list to create shortcuts from
     * @return shortcuts
     */
    public static List<ShortcutItem> createAdditionalShortcuts(Context context, List<ShortcutItem> shortcuts, List<ApplicationInfo> readListApps) {
        List<ShortcutItem> realShortcutList = new ArrayList<ShortcutItem>();

        List<Integer> freeShortcuts = new ArrayList<Integer>();

        // Records the order value of each empty slot; these are the only positions new shortcuts
        // may take.
        for (ShortcutItem item: shortcuts)
            if (item.isEmpty())
                freeShortcuts.add(item.getOrder());

        if (freeShortcuts.size() == 0)
            return realShortcutList;


        // All new items take the category of the first shortcut; the early return above means the
        // list is not empty here.
        PanelCategory category = shortcuts.get(0).getCategory();
        if (readListApps == null) {
            Log.e(TAG, "createAdditionaryShorcuts: source list is null!");
            // A null source list returns null rather than an empty list.
            return null;
        }
        ShortcutFactory factory = ShortcutFactory.getInstance();


        int numAdded = 0;
        // Example: empty slots at orders 1 and 3 and apps A, B, C, with B already present in
        // shortcuts, give A at order 1 and C at order 3. Package names compare case-insensitively.
        for (ApplicationInfo info : readListApps) {
            boolean notPlaced = true;
            for (ShortcutItem item : shortcuts)
                if (item.getPackageName() != null && item.getPackageName().equalsIgnoreCase(info.packageName)) {
                    notPlaced = false;
                    break;
                }

            if (notPlaced) {
                int pos = freeShortcuts.get(numAdded);
                realShortcutList.add(factory.createShortcut(context, info, category, pos, ShortcutItem.ShortcutStatus.Unchecked));

                numAdded++;
            }

            // Stops once every free slot is used, so the result never holds more items than there
            // are empty slots.
            if (numAdded >= freeShortcuts.size())
                break;
        }
        return realShortcutList;
    }

    public static List<ApplicationInfo> findAppsMatching(Context context, String[] patterns) {
        List<ApplicationInfo> foundApps = new ArrayList<ApplicationInfo>();

        List<ApplicationInfo> installedApps = getInstalledApps(context);

        // A match is a substring of the package name or, failing that, of the class name; the
        // break after the first hit adds each app at most once even if several patterns match.
        for (ApplicationInfo app : installedApps)
            for (String pattern : patterns) {
                boolean found = app.packageName.contains(pattern);
                if (!found && app.className != null)
                    found = app.className.contains(pattern);

                if (found) {
                    foundApps.add(app);
                    break;
                }
            }

        return foundApps;
    }

    /**
     * Places points evenly on a circle, starting at the given angle and going counter-clockwise
     *
     * @param preset start angle in degrees
     */
    private static List<Point> getPointsOnCircle(Point center, int radius, int numPoints,
            int preset) {
        List<Point> points = new ArrayList<Point>();
        // Example: numPoints 4 and preset 300 give a 90 degree step and angles 300, 210, 120 and
        // 30; decreasing angles run counter-clockwise on screen because y grows downward.
        float step = 360.f / numPoints;

        for (int i = 0; i < numPoints; i++) {
            float curStep = preset - i * step;
            int x = (int) (radius * Math.cos(Math.toRadians(curStep))) + center.x;
            int y = (int) (radius * Math.sin(Math.toRadians(curStep))) + center.y;
            points.add(new Point(x, y));
        }

        return points;
    }

    private static List<ApplicationInfo> filterByPackageNames(List<ApplicationInfo> applications,
            String[] packageNames) {
        List<ApplicationInfo> results = new ArrayList<ApplicationInfo>();

        // Results follow the order of packageNames, not of applications; matching is exact, and a
        // name listed twice adds its app twice.
        for (String name : packageNames)
            for (ApplicationInfo app : applications)
                if (name.compareTo(app.packageName) == 0)
                    results.add(app);

        return results;
    }

    public static void refresh(Context context, PanelCategory category) {
        // Other categories, such as None, leave every cache untouched; Apps also clears the
        // combined icon through loadRecentApps.
        switch (category) {
            case Camera :
                cameraApps = getPhotoApps(context, true);
                break;
            case Text :
                textApps = getMessagingApps(context, true);
                break;
            case Apps :
                loadRecentApps(context);
                break;
        }
    }

    private static void drawIcons(Canvas canvas, Drawable bg, Drawable fg, List<Drawable> icons,
            int max) {
        int width = bg.getIntrinsicWidth();
        int height = bg.getIntrinsicHeight();
        bg.setBounds(0, 0, width, height);
        bg.draw(canvas);

        // Example: a 96 pixel wide background gives icons 32 pixels wide on a circle of radius 34,
        // since 96 / 2.75 = 34.9 is truncated.
        int iconWidth = (int) (bg.getIntrinsicWidth() / 3.f);
        int radius = (int) (bg.getIntrinsicWidth() / 2.75f);
        List<Point> drawablePositions;
        Rect rt = new Rect();
        int centerX = width / 2, centerY = height / 2;
        // With padding, the center is the middle of the padded area: width 96 with left 4 and
        // right 8 gives centerX (96 - 12) / 2 + 4 = 46.
        if (bg.getPadding(rt)) {
            centerX = (bg.getIntrinsicWidth() - rt.left - rt.right) / 2 + rt.left;
            centerY = (bg.getIntrinsicHeight() - rt.top - rt.bottom) / 2 + rt.top;
        }
        // A start angle of 300 puts the first icon up and to the right of the center, since y
        // grows downward.
        drawablePositions = getPointsOnCircle(new Point(centerX, centerY), radius, max, 300);

        // Stops at the shorter of max and icons, so extra icons are not drawn and extra positions
        // stay empty.
        for (int i = 0; i < max && i < icons.size(); i++) {
            Drawable d = icons.get(i);
            // Each icon is drawn fully opaque whatever alpha it had before.
            d.setAlpha(255);
            int x = drawablePositions.get(i).x - iconWidth / 2;
            int y = drawablePositions.get(i).y - iconWidth / 2;
            d.setBounds(x, y, x + iconWidth, y + iconWidth);
            d.draw(canvas);
        }

        int fgWidth = fg.getIntrinsicWidth();
        int fgHeight = fg.getIntrinsicHeight();
        // The foreground is centred on the same point as the icon circle and drawn last, so it
        // lies on top of the icons.
        fg.setBounds(centerX - fgWidth / 2, centerY - fgHeight / 2,
                centerX + fgWidth / 2,
                centerY + fgHeight / 2);
        fg.draw(canvas);

    }

    /**
     * Copies the status of the selected shortcut to all stored shortcuts of the same package
     *
     * @param shortcuts the shortcuts repository
     * @param selectedShortcut the shortcut whose status is copied
     */
    public static void updateShortcutsForPackage(ShortcutDatabase shortcuts,
            ShortcutItem selectedShortcut) {
        List<ShortcutItem> list = shortcuts.getShortcutsByName(selectedShortcut.getPackageName());
        for (ShortcutItem item : list) {
            item.setStatus(selectedShortcut.getStatus());
            shortcuts.replaceShortcut(item);
        }
    }

    /**
     * Loads the installed applications list for later use
     */
    public static void loadInstalledApps(Context context) {
        installedApps = queryInstalledApps(context);
    }

    public static void loadRecentApps(Context context) {
        recentApps = queryRecentApps(context);
        // Unlike getRecentApps, this always queries again and replaces the cache.
        cachedIcon = null;
    }

    public static List<ApplicationInfo> getRecentApps(Context context) {
        if (recentApps == null)
            recentApps = queryRecentApps(context);

        return recentApps;
    }

    public static String getRecentPackageNames(Context context) {
        // Queries afresh instead of using the cache; each name is followed by a comma, so two apps
        // give "a.b,c.d," and none gives an empty string.
        List<ApplicationInfo> apps = queryRecentApps(context);
        StringBuilder pkgs = new StringBuilder();
        for (ApplicationInfo info : apps) {
            if (info != null) {
                pkgs.append(info.packageName).append(",");
            }
        }
        return pkgs.toString();
    }

    /**
     * Retrieves the applications of the last launched tasks.
     */
    public static List<ApplicationInfo> queryRecentApps(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 20 recent tasks, skipping unavailable ones, so the result holds at most
        // 21 apps, counting the own package added in bundled mode.
        List<ActivityManager.RecentTaskInfo> appTasks = am.getRecentTasks(20,
                ActivityManager.RECENT_IGNORE_UNAVAILABLE);

        // The filter holds the excluded packages from the resource array and grows with every
        // package added, which also drops repeated tasks of one app.
        Set<String> filter = new HashSet<String>(Arrays.asList(context.getResources().getStringArray(R.array.exlude_recent)));
        List<ApplicationInfo> recentlyUsed = new ArrayList<ApplicationInfo>();

        PackageManager manager = context.getPackageManager();

        switch (Lockscreen.getInstance().getMode()) {
            case BUNDLED :
                // In bundled mode the host package is listed first unless the resource array
                // excludes it; in standalone mode it is only excluded.
                String pkgName = context.getApplicationInfo().packageName;
                try {
                    if (!filter.contains(pkgName)) {
                        recentlyUsed.add(manager.getApplicationInfo(pkgName, 0));
                        filter.add(pkgName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, e);
                }
                break;
            case STANDALONE :
                filter.add(context.getApplicationInfo().packageName);
                break;
            default :
                assert false;
        }

        for (ActivityManager.RecentTaskInfo task : appTasks) {
            Intent i = task.baseIntent;
            // Tasks whose base intent carries the home category, the launcher, are skipped.
            if (i.getCategories() != null) {
                if (i.getCategories().contains(Intent.CATEGORY_HOME))
                    continue;
            }

            String packageName = task.baseIntent.getComponent().getPackageName();

            try {
                if (filter.contains(packageName))
                    continue;
                recentlyUsed.add(manager.getApplicationInfo(packageName, 0));
                filter.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // A task whose package is no longer installed is logged and left out.
                Log.e(TAG, "uninstalled package detected: " + packageName);
            }
        }
        return recentlyUsed;
    }

    public static List<ApplicationInfo> getTextApps(Context context) {
        if (textApps == null)
            textApps = getMessagingApps(context, true);
        // Returns a copy so callers can change their list without touching the cache.
        return new ArrayList<ApplicationInfo>(textApps);
    }

    private static List<ApplicationInfo> queryShareApps(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> paks = pm.queryIntentActivities(shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        List<ApplicationInfo> shareIntents = new ArrayList<ApplicationInfo>();

        // Each resolved activity contributes its application, so an app with several matching
        // activities appears more than once.
        if (paks != null) {
            for (ResolveInfo ri : paks) {
                shareIntents.add(ri.activityInfo.applicationInfo);
            }
        }
        return shareIntents;
    }

    public static List<ApplicationInfo> querySmsApps(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> paks = pm.queryIntentActivities(sendIntent,
                0);
        List<ApplicationInfo> smsApps = new ArrayList<ApplicationInfo>();

        if (paks != null) {
            for (ResolveInfo ri : paks) {
                smsApps.add(ri.activityInfo.applicationInfo);
            }
        }
        return smsApps;
    }

    public static List<ApplicationInfo> getCameraApps(Context context) {
        if (cameraApps == null)
            cameraApps = getPhotoApps(context, true);
        return new ArrayList<ApplicationInfo>(cameraApps);
    }

    public static String getCameraPackageName(Context context) {
        String pkg = "com.android.camera";

        // Returns the first image-capture handler whose package name contains "android", otherwise
        // the default string above.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.packageName.contains("android")) {
                return resolveInfo.activityInfo.packageName;
            }
        }

        return pkg;
    }

    public static List<ApplicationInfo> getInstalledApps(Context context) {
        if (installedApps == null)
            loadInstalledApps(context);
        // A copy, so callers may change the returned list without altering the cache.
        return new ArrayList<ApplicationInfo>(installedApps);
    }

    private static List<ApplicationInfo> queryInstalledApps(Context context) {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
        // Keeps only enabled apps that have an icon and a label resource, are not test-only, are
        // not built against the in-development SDK and have a launch intent; any exception during
        // the launch check also drops the app.
        for (ApplicationInfo p : packages) {
            if (p.enabled == false)
                continue;
            if (p.icon == 0)
                continue;

            if (p.labelRes == 0)
                continue;
            if ((p.flags & ApplicationInfo.FLAG_TEST_ONLY) == ApplicationInfo.FLAG_TEST_ONLY)
                continue;

            if (p.targetSdkVersion == Build.VERSION_CODES.CUR_DEVELOPMENT)
                continue;
            try {
                if (context.getPackageManager().getLaunchIntentForPackage(p.packageName) == null)
                    continue;
                list.add(p);
            } catch (Exception e) {
                continue;
            }

        }

        return list;
    }

    public static HashMap<PanelCategory, boolean[]> getShortcutSettings(Context context) {
        // Opens a new ShortcutDatabase on every call and returns its getOccupiedPositions map, one
        // boolean array per panel category.
        ShortcutDatabase mShortcutDao = new ShortcutDatabase(context);
        HashMap<PanelCategory, boolean[]> occupiedMap =
                mShortcutDao.getOccupiedPositions();

        return occupiedMap;
    }

    public static Drawable createCombinedIcon(Drawable base, Drawable overlay, Context context) {
        int width = base.getIntrinsicWidth();
        int height = base.getIntrinsicHeight();
        // The bitmap has the base drawable's intrinsic size, which drawIcons also uses for its
        // layout.
        Bitmap bitmap = BitmapHelper.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        ShortcutLoader loader = new ShortcutLoader(context, new ShortcutDatabase(context));
        // Loads the Apps panel shortcuts, saved plus filled slots, and passes icons.size() as max
        // so each icon gets its own position on the circle.
        List<ShortcutItem> items = loader.getAppsShortcuts();
        List<Drawable> icons = getDrawables(context, items);

        drawIcons(canvas, base, overlay, icons, icons.size());
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static List<Drawable> getDrawables(Context context, List<ShortcutItem> items) {
        List<Drawable> drawables = new ArrayList<Drawable>();
        for (ShortcutItem item : items) {
            drawables.add(item.getDrawable());
        }

        return drawables;
    }

    private static List<ApplicationInfo> getAppsFromArrayResource(Context context, int arrayId) {
        final String[] namePatterns = context.getResources()
                .getStringArray(arrayId);
        return filterByPackageNames(getInstalledApps(context), namePatterns);
    }

    public static List<ShortcutItem> mergeWithFallbacks(List<ShortcutItem> originalShortcuts, List<ShortcutItem> fallbackShortcuts) {
        List<ShortcutItem> finalList = new ArrayList<ShortcutItem>();
        // Consumes fallbacks in order; example: originals [X, empty, empty, Y] with one fallback F
        // give [X, F, Y], so an empty slot without a fallback is dropped and the result can be
        // shorter.
        int fallbackPointer = 0;

        for (ShortcutItem item : originalShortcuts) {
            if (!item.isEmpty()) {
                finalList.add(item);
            } else if (fallbackPointer < fallbackShortcuts.size()) {
                ShortcutItem fallback = fallbackShortcuts.get(fallbackPointer);
                fallbackPointer++;
                finalList.add(fallback);
            }
        }

        return finalList;
    }

    /**
     * Gets all relevant messaging apps. If all flag is false, the in-built names lists are used as a base.
     */
    public static List<ApplicationInfo> getMessagingApps(Context context, boolean all) {
        List<ApplicationInfo> apps;

        // With all set, every filtered installed app counts; otherwise the SMS handlers form the
        // base, and apps from the resource list, the name patterns and the plain-text share
        // targets are merged in through AppUtils.addMissingApplicationInfos in that order.
        if (all)
            apps = getInstalledApps(context);
        else {
            apps = querySmsApps(context);

            List<ApplicationInfo> appsFromNameList =
                    getAppsFromArrayResource(context, R.array.messages_pkgs);

            final List<ApplicationInfo> matchingNameApps =
                    findAppsMatching(context, new String[] {
                "talk",
                "message",
                "mail",
                "twitter",
                "chat",
                    });
            List<ApplicationInfo> queriedApps = queryShareApps(context);

            AppUtils.addMissingApplicationInfos(apps, appsFromNameList);
            AppUtils.addMissingApplicationInfos(apps, matchingNameApps);
            AppUtils.addMissingApplicationInfos(apps, queriedApps);
        }

        return apps;
    }

    /**
     * Gets all relevant camera apps. If all flag is false, the in-built names lists are used as a base.
     */
    public static List<ApplicationInfo> getPhotoApps(Context context, boolean all) {
        List<ApplicationInfo> apps;

        if (all) {
            apps = getInstalledApps(context);
        } else {
            List<ApplicationInfo> appsFromNameList =
                    getAppsFromArrayResource(context, R.array.photos_pkgs);
            // The list from getAppsFromArrayResource is a new one, so adding the pattern matches
            // to it does not change the installed-apps cache.
            apps = appsFromNameList;

            final List<ApplicationInfo> matchingNameApps =
                    findAppsMatching(context, new String[] {
                "photo",
                "camera",
                "video",
                "gallery",
                "album",
                    });

            AppUtils.addMissingApplicationInfos(apps, matchingNameApps);
        }

        return apps;
    }


}
