/*
 * Holds one process-wide shortcut icon and a changed flag in static fields. setIcon wraps a bitmap
 * and sets the flag; getIcon returns the icon and clears it, so isDirty tells whether a new icon
 * arrived since the last read.
 */
package com.evririo.lockscreen.settings;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ShortcutIconHolder {
    private static BitmapDrawable icon = null;

    /**
     * If the icon has changed.
     */
    private static boolean dirty = false;

    public static void setIcon(Resources resources, Bitmap iconBm) {
        icon = new BitmapDrawable(resources, iconBm);
        dirty = true;
    }

    public static boolean isIconEmpty() {
        return icon == null;
    }

    /**
     * Needs a prior setIcon; check isIconEmpty first, because a null icon makes this throw.
     */
    public static Drawable getIcon() {
        dirty = false;
        return icon.getCurrent();
    }

    public static boolean isDirty() {
        return dirty;
    }
}
