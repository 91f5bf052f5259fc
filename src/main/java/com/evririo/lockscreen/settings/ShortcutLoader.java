/*
 * Builds the shortcut list of one lock screen panel category from a ShortcutDatabase: saved
 * shortcuts are laid out over the category's maximum number of positions, with empty placeholders
 * where nothing is saved. For Camera, Text and Apps the empty positions are then filled with
 * candidate apps from ShortcutHelper and merged back in slot order, while the None category yields
 * an empty list.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;

import java.util.ArrayList;
import java.util.List;

public class ShortcutLoader {
    private Context mContext;
    private ShortcutDatabase shortcutStore;

    public ShortcutLoader(Context context, ShortcutDatabase store) {
        this.mContext = context;
        this.shortcutStore = store;
    }

    private List<ShortcutItem> loadShortcuts(PanelCategory category) {
        List<ShortcutItem> selectedShortcuts = createShortcutList(category);
        List<ApplicationInfo> fallbackApps = null;
        if (category == PanelCategory.None) {
            fallbackApps = new ArrayList<ApplicationInfo>();
            // For None the factory gets no apps, so the returned list is always empty.
            return ShortcutHelper.createShortcuts(mContext, fallbackApps, category);
        }

        /*
         * Get the available apps shortcuts
         */
        switch (category) {
            case Camera :
                // Camera and Text use the narrowed lists (false), built from SMS or share
                // handlers, resource names and name patterns, whereas the ShortcutHelper caches
                // hold every installed app.
                fallbackApps = ShortcutHelper.getPhotoApps(mContext, false);
                break;
            case Text :
                fallbackApps = ShortcutHelper.getMessagingApps(mContext, false);
                break;
            case Apps :
                fallbackApps = ShortcutHelper.getRecentApps(mContext);
                break;
        }

        List<ShortcutItem> realShortcuts =
                ShortcutHelper.createAdditionalShortcuts(mContext, selectedShortcuts, fallbackApps);
        // Filled items carry their empty slot's order value, and merging puts them where the empty
        // items stood.
        return ShortcutHelper.mergeWithFallbacks(selectedShortcuts, realShortcuts);
    }

    /**
     *
     * @return the saved shortcuts of the category, with empty shortcuts at unmapped positions
     */
    public List<ShortcutItem> createShortcutList(PanelCategory category) {
        int unmappedCount = ShortcutSettingsActivity.getMaxShortcuts(mContext, category);
        List<ShortcutItem> existingShortcuts = shortcutStore.getShortcutsByCategory(category);
        List<ShortcutItem> result = new ArrayList<ShortcutItem>();
        // Example: a maximum of 4 with saved shortcuts at orders 0 and 2 gives [saved 0, empty 1,
        // saved 2, empty 3]; two saved items with the same order are both added, and orders at or
        // past the maximum are left out.
        for (int shortcutPosition = 0; shortcutPosition < unmappedCount; shortcutPosition++) {
            boolean mappingFound = false;
            for (ShortcutItem candidate : existingShortcuts) {
                if (candidate.getOrder() == shortcutPosition) {
                    mappingFound = true;
                    result.add(candidate);
                }
            }
            if (!mappingFound)
                result.add(new ShortcutItem(mContext, shortcutPosition, category));
        }
        return result;
    }

    public List<ShortcutItem> getCameraShortcuts() {
        return loadShortcuts(PanelCategory.Camera);
    }

    public List<ShortcutItem> getTextShortcuts() {
        return loadShortcuts(PanelCategory.Text);
    }

    public List<ShortcutItem> getAppsShortcuts() {
        return loadShortcuts(PanelCategory.Apps);
    }

    public List<ShortcutItem> getNoneShortcuts() {
        return loadShortcuts(PanelCategory.None);
    }

}
