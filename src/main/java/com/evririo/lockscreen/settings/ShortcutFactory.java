package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/**
 * Create and cache shortcuts icons
 */
public class ShortcutFactory {
    private static ShortcutFactory instance = null;
    /**
     * Static and assigned in the constructor, which only getInstance calls.
     */
    static IconLruCache iconCache;

    /**
     * Constructor. Creates cache for icons
     */
    private ShortcutFactory() {
        iconCache = new IconLruCache();
    }

    /**
     * Singleton instance getter
     *
     * @return instance
     */
    public static ShortcutFactory getInstance() {
        if (instance == null) {
            instance = new ShortcutFactory();
        }

        return instance;
    }

    public ShortcutItem createShortcut(Context context, ApplicationInfo applicationInfo,
            CategoryPreferences.PanelCategory category, int order, ShortcutItem.ShortcutStatus status) {
        ShortcutItem ret = new ShortcutItem(context, applicationInfo, category, order, status);
        Drawable icon;
        // A hit requires an ApplicationInfo key equal to one already cached; on a miss, the icon
        // is loaded and stored.
        if (null != iconCache.get(applicationInfo)) {
            icon = iconCache.get(applicationInfo);
        } else {
            icon = applicationInfo.loadIcon(context.getPackageManager());
            iconCache.put(applicationInfo, icon);
        }
        ret.setDrawable(icon);

        return ret;
    }

    /**
     * Create new shortcut for package, using the saved icon when available
     *
     * @param context - context
     * @param packageName - package of the shortcut
     * @param label - name of shortcut
     * @param category - panel category
     * @param order - position of the shortcut
     * @param status - shortcut status
     * @return instance of ShortcutItem
     * @throws PackageManager.NameNotFoundException
     */
    public ShortcutItem createShortcutForPackage(Context context, String packageName, String label,
            CategoryPreferences.PanelCategory category, int order, ShortcutItem.ShortcutStatus status)
            throws PackageManager.NameNotFoundException {
        ShortcutItem item = null;
        // The application context keeps the long-lived cache from holding an activity.
        ShortcutIconCache shortcutIconCache = ShortcutIconCache.getInstance(context
                .getApplicationContext());

        // Check whether icon is already saved
        if (shortcutIconCache.contains(packageName)) {
            Drawable drawable = new BitmapDrawable(context.getResources(),
                    shortcutIconCache.getBitmap(packageName));

            // This constructor keeps the caller's label instead of loading one from the package.
            item = new ShortcutItem(context, null, label, packageName, category, order,
                    status);

            item.setDrawable(drawable);
        } else {
            item = this.createShortcut(context,
                    context.getPackageManager().getApplicationInfo(packageName, 0),
                    category, order, status);
        }

        return item;
    }

    /**
     * Clear shortcut icon cache
     */
    public void clear() {
        // Clears only the in-memory icons; the disk cache is left untouched.
        iconCache.evictAll();
    }

    /**
     * LRU cache holding application icons
     */
    static class IconLruCache extends LruCache<ApplicationInfo, Drawable> {
        public IconLruCache() {
            // Holds at most 48 icons; the least recently used one is evicted first.
            super(48);
        }
    }
}
