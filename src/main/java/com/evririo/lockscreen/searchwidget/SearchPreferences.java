/*
 * Enable settings for the search widget, with a preference key taken from a string resource.
 */
package com.evririo.lockscreen.searchwidget;

import android.content.Context;

import com.evririo.lockscreen.lib.R;

final class SearchPreferences extends DefaultWidgetSettings {

    SearchPreferences(String prefix, boolean defaultEnabled) {
        super(prefix, defaultEnabled);
    }

    @Override
    protected String getPreferenceKey(Context ctx) {
        // The key comes from resources only, so the prefix given to the constructor plays no part
        // in it.
        return ctx.getString(R.string.setting_screen_widgets_search_enabled_key);
    }

}
