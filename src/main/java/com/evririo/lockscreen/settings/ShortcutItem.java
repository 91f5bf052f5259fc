/*
 * Models one shortcut in a settings panel: its label, package name, icon, position, status and
 * panel category. One constructor makes an empty placeholder labelled as a free position with
 * status None; the other two fill the item from an ApplicationInfo or from given values. Items
 * sort by category name and then by order. getIntent builds, caches and returns the intent that
 * launches the shortcut, chosen from the form of the package name.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.utils.AppUtils;

public class ShortcutItem implements Comparable<Object> {

    protected CharSequence label;
    private Intent intent;
    protected String packageName;
    protected Drawable drawable;

    protected PackageManager packageManager;

    protected int order;
    protected ShortcutStatus status;
    protected CategoryPreferences.PanelCategory category;

    /**
     * Only the two filling constructors clear this; the placeholder keeps it true, and
     * ShortcutClickListener checks it before acting.
     */
    protected boolean empty = true;

    public ShortcutItem(Context context, int order, CategoryPreferences.PanelCategory category) {
        empty = true;
        this.category = category;
        this.order = order;

        label = context.getString(R.string.shortcut_free_position);
        status = ShortcutStatus.None;
    }

    ShortcutItem(Context context, ApplicationInfo applicationInfo,
            CategoryPreferences.PanelCategory category, int order, ShortcutStatus status) {
        empty = false;
        packageManager = context.getPackageManager();
        this.order = order;
        // Get label and package info
        this.label = applicationInfo.loadLabel(packageManager);
        packageName = applicationInfo.packageName;
        this.category = category;
        this.status = status;
    }

    public ShortcutItem(Context context, Drawable drawable, String label, String packageName,
            CategoryPreferences.PanelCategory category, int order, ShortcutStatus status) {
        empty = false;
        packageManager = context.getPackageManager();
        this.drawable = drawable;
        this.label = label;
        this.packageName = packageName;
        this.category = category;
        this.order = order;
        this.status = status;
    }

    /**
     * Each status carries a fixed int code: getValue writes it and fromValue reads it back.
     */
    public enum ShortcutStatus {
        /**
         * Shortcut is disabled by system preferences
         */
        Disabled(0),

        /**
         * Enabled with current preferences
         */
        Checked(1),

        /**
         * Disabled with current preferences
         */
        Unchecked(2),

        /**
         * Enabled by system preferences, but can't be checked.
         */
        None(3);

        private final int value;

        ShortcutStatus(int newValue) {
            value = newValue;
        }

        /**
         * A code outside 0 to 3 returns null instead of throwing, so code that reads stored values
         * must handle null.
         */
        public static ShortcutStatus fromValue(int status) {
            switch (status) {
            case 0:
                return Disabled;
            case 1:
                return Checked;
            case 2:
                return Unchecked;
            case 3:
                return None;
            default:
                return null;
            }
        }

        public int getValue() {
            return value;
        }
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setStatus(ShortcutStatus status) {
        this.status = status;
    }

    public CategoryPreferences.PanelCategory getCategory() {
        return category;
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(Object other) {
        // The cast throws ClassCastException when other is not a ShortcutItem.
        return compareByCategoryThenOrder((ShortcutItem) other);
    }

    public int compareByCategoryThenOrder(ShortcutItem item) {
        // Categories are compared by their enum names as strings, not by declaration order. Within
        // one category, orders 1 and 3 give a negative result, so order 1 sorts first.
        int compared = getCategory().name().compareTo(item.getCategory().name());

        if (compared == 0) {
            compared = ((Integer)order).compareTo(item.getOrder());
        }

        return compared;
    }

    public ShortcutStatus getStatus() {
        return status;
    }

    public Drawable getDrawable() {
        if (drawable == null) {
            return null;
        }
        // Alpha is reset to fully opaque on each read, because the same drawable object can be
        // shared through ShortcutFactory's icon cache and changed elsewhere.
        drawable.setAlpha(255);
        return drawable;
    }

    public Intent getIntent() {
        // The intent is built once and cached; later calls return it unchanged, as they do a value
        // given to setIntent.
        if (null == intent) {
            // packageName may hold a URI instead of a package name; http and market links open
            // with ACTION_VIEW in a new task.
            if (packageName.startsWith("http://") || packageName.startsWith("market://")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("is_new_task", true);
            } else if (packageName.startsWith("coupon://")) {
                intent = new Intent(android.content.Intent.ACTION_VIEW);
                // Coupon links carry a custom MIME type, so only an activity that filters on that
                // type handles them.
                intent.setDataAndType(Uri.parse(packageName), "coupon/html");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("is_new_task", true);
            } else {
                // The placeholder constructor leaves packageManager null, so such items go
                // straight to the market intent.
                if (null == packageManager) {
                    intent = AppUtils.buildMarketIntent(packageName);
                } else {
                    try {
                        // Throws if the package is not installed
                        @SuppressWarnings("unused")
                        final ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName,
                                PackageManager.GET_META_DATA);

                        // Get application intent
                        intent = packageManager.getLaunchIntentForPackage(packageName);

                        if (null == intent) {
                            // Installed application without a launch intent: fall back to the home intent
                            intent = AppUtils.homeIntent();
                        }
                    } catch (Exception e) {
                        // Any failure, including a package that is not installed, falls back to a
                        // market intent for the package.
                        intent = AppUtils.buildMarketIntent(packageName);
                    }
                }
            }
        }

        return intent;
    }

    public CharSequence getName() {
        return label;
    }

    public int getOrder() {
        return order;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return new StringBuilder().append("pkg: [").append(packageName).append("], name: [")
                .append(label).append("], stat: [").append(status).append("]").toString();
    }
}
