package com.evririo.lockscreen.customization;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.evririo.lockscreen.settings.CategoryPreferences;
import com.evririo.lockscreen.settings.ShortcutHelper;
import com.evririo.lockscreen.settings.ShortcutIconCache;
import com.evririo.lockscreen.settings.ShortcutItem;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;
import com.evririo.lockscreen.settings.ShortcutSettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Intent Service for shortcut updating.
 * Removes and adds the virtual shortcuts given in the intent.
 */
public class ShortcutFetcherIntentService extends IntentService {

    /**
     * Constructor.
     */
    public ShortcutFetcherIntentService() {
        super("ShortcutFetcher");
    }

    /**
     * Get the next available slot number for the given shortcut category.
     * 
     * @param savedShortcuts Current shortcuts according to cateogry
     * @param category The category for which a slot is required
     * @return An available slot number for the given category, or -1 if no slots are available
     */
    private int acquireSlot(HashMap<CategoryPreferences.PanelCategory, boolean[]> savedShortcuts,
            String category) {
        boolean slotFound = false;
        int position = 0;

        CategoryPreferences.PanelCategory cat = CategoryPreferences.PanelCategory.valueOf(category);
        boolean[] slots = savedShortcuts.get(cat);
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (!slots[i]) {
                    slotFound = true;
                    position = i;
                    slots[i] = true;
                    break;
                }
            }
        } else {
            int maxShortcuts = PreferenceManager.getDefaultSharedPreferences(this).getInt("max_shortcuts", 8);
            slots = new boolean[maxShortcuts];
            position = 0;
            slots[position] = true;
            slotFound = true;
        }

        if (slotFound) {
            savedShortcuts.put(cat, slots);
        }

        return (slotFound ? position : -1);
    }

    /**
     * Adds the shortcuts given in the intent.
     * 
     * @param prefs The preferences file which holds the current shortcuts
     * @param intent The intent holding the shortcuts to be added
     */
    private void addShortcuts(SharedPreferences prefs, Intent intent) {
        /*
         * Iterate over the given extras, adding shortcuts! We continue until "shortcut_package_X" is
         * NULL - which means no more shortcuts were received.
         */
        int shortcutNdx = 0;
        String shortcutPackageName, shortcutIconURL, shortcutCategory, shortcutLabel;
        Resources resources = getResources();
        final Map<String, ShortcutItem> shortcuts = new HashMap<String, ShortcutItem>();
        final List<ShortcutItem> shortcutsToAdd = new ArrayList<ShortcutItem>();
        final HashMap<CategoryPreferences.PanelCategory, boolean[]> savedShortcuts = ShortcutHelper
                .getShortcutSettings(getApplicationContext());

        while ((shortcutPackageName = intent.getStringExtra("shortcut_package_"
                + (++shortcutNdx))) != null) {

            shortcutIconURL = intent
                    .getStringExtra("shortcut_icon_url_" + shortcutNdx);

            shortcutCategory = intent
                    .getStringExtra("shortcut_category_" + shortcutNdx);

            shortcutLabel = intent
                    .getStringExtra("shortcut_label_" + shortcutNdx);

            // Validate parameters:
            if (TextUtils.isEmpty(shortcutIconURL) || TextUtils.isEmpty(shortcutPackageName)
                    || TextUtils.isEmpty(shortcutCategory) || TextUtils.isEmpty(shortcutLabel))
                continue;

            // Avoid overwriting an existing shortcut:
            if (prefs.contains(shortcutPackageName) || shortcuts.containsKey(shortcutPackageName))
                continue;

            // Add:
            int slot = acquireSlot(savedShortcuts, shortcutCategory);
            if (slot != -1 && slot < 8) {
                if (ShortcutIconCache
                        .getInstance(getApplicationContext()).load(shortcutIconURL, shortcutPackageName) == null) {
                    Log.w("ShortcutFetcher", String.format(
                            "handleAddShortcuts - image wasn't loaded: packageName=%s imageUrl=%s",
                            shortcutPackageName, shortcutIconURL));
                } else {
                    ShortcutItem shortcut =
                        new ShortcutItem(getApplicationContext(),
                                new BitmapDrawable(resources, ShortcutIconCache
                                        .getInstance(getApplicationContext())
                                        .getBitmap(shortcutPackageName)), shortcutLabel,
                                shortcutPackageName, CategoryPreferences.PanelCategory
                                        .valueOf(shortcutCategory), slot,
                                ShortcutItem.ShortcutStatus.Disabled);
                    shortcutsToAdd.add(shortcut);
                    shortcuts.put(shortcutPackageName, shortcut);
                }
            } else {
                continue;
            }
        }

        /*
         * NOTE: The items are only saved while the shortcut settings screen is not visible.
         */
        shortcuts.clear();
        final ShortcutDatabase database =
            new ShortcutDatabase(getApplicationContext());

        if (!ShortcutSettingsActivity.isVisible()) {
            database.saveAll(shortcutsToAdd);
            SharedPreferences.Editor editor = prefs.edit();
            for (ShortcutItem item : shortcutsToAdd) {
                editor.putBoolean(item.getPackageName(), true);
            }
            editor.commit();
        }
    }

    /**
     * Removes the shortcuts given in the intent.
     * 
     * @param prefs The preferences file which holds the current shortcuts
     * @param intent The intent holding the shortcuts to be removed
     */
    private void removeShortcuts(SharedPreferences prefs, Intent intent) {
        /*
         * Iterate over the given extras, removing shortcuts! We continue until
         * "remove_shortcut_package_X" is NULL - which means no more shortcuts were received.
         */
        int shortcutNdx;
        String shortcutPackageName;
        String shortcutCategory;
        final Map<String, ShortcutItem> shortcuts = new HashMap<String, ShortcutItem>();
        final List<ShortcutItem> shortcutsToRemove = new ArrayList<ShortcutItem>();
        for (shortcutNdx = 0; (shortcutPackageName = intent
                .getStringExtra("remove_shortcut_package_"
                        + (++shortcutNdx))) != null;) {

            shortcutCategory = intent
                    .getStringExtra("remove_shortcut_category_" + shortcutNdx);

            // Sanity check:
            if (TextUtils.isEmpty(shortcutPackageName) || TextUtils.isEmpty(shortcutCategory))
                continue;

            if (prefs.contains(shortcutPackageName) && !shortcuts.containsKey(shortcutPackageName)) {
                // Remove shortcut from list:
                CategoryPreferences.PanelCategory category = CategoryPreferences.PanelCategory.valueOf(shortcutCategory);
                ShortcutItem shortcutToRemove = new ShortcutItem(getApplicationContext(), null,
                        null, shortcutPackageName, category, 0, ShortcutItem.ShortcutStatus.None);
                shortcuts.put(shortcutPackageName, shortcutToRemove);
                shortcutsToRemove.add(shortcutToRemove);
            }
        }

        /*
         * NOTE: Same as above - the shortcuts are only removed while the shortcut settings screen
         * is not visible.
         */
        shortcuts.clear();
        final ShortcutDatabase database =
            new ShortcutDatabase(getApplicationContext());

        if (!ShortcutSettingsActivity.isVisible()) {
            List<String> packagesName = new ArrayList<String>();
            database.deleteAll(shortcutsToRemove);

            SharedPreferences.Editor editor = prefs.edit();
            for (ShortcutItem item : shortcutsToRemove) {
                editor.remove(item.getPackageName());
                packagesName.add(item.getPackageName());
            }
            editor.commit();
            ShortcutIconCache.getInstance(getApplicationContext()).removeAll(packagesName);
        }
    }

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is
     * processed at a time, but the processing happens on a worker thread that runs independently
     * from other application logic. So, if this code takes a long time, it will hold up other
     * requests to the same IntentService, but it will not hold up anything else. When all requests
     * have been handled, the IntentService stops itself, so you should not call stopSelf().
     * 
     * @param intent The value passed to
     *            {@link android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs =
            getSharedPreferences("Virtual_Shortcuts",
                    Context.MODE_PRIVATE);

        /*
         * Look for shortcuts to remove:
         */
        removeShortcuts(prefs, intent);

        /*
         * Look for shortcuts to add:
         */
        addShortcuts(prefs, intent);

    }

}
