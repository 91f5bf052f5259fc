package com.evririo.lockscreen.launcher2;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;

/**
 * One icon of the shortcut ring: the category it opens, the id of its second-level panel and the
 * intent that a click starts.
 */
public interface CategoryItem {

    Drawable getIcon();

    String getHint();

    PanelCategory getContactType();

    int getItemId();

    Intent getIntent();
}
