package com.evririo.lockscreen.plugins.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The stored search settings: the provider the server sent and the icon the search slider shows.
 */
public final class SearchPreferences {
    private static final String NAME = "search_provider";

    private SearchPreferences() {
    }

    static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The provider's own inner icon once a provider with one is stored, else the app's icon.
     */
    public static SearchIconProvider.IconType getIconType(Context context) {
        return TextUtils.isEmpty(get(context).getString(SearchProviderSettings.KEY_INNER_ICON_URL, null))
                ? SearchIconProvider.IconType.DEFAULT : SearchIconProvider.IconType.PROVIDER;
    }
}
