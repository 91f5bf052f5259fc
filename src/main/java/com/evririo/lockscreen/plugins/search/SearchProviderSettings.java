package com.evririo.lockscreen.plugins.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.evririo.lockscreen.plugins.search.provider.SearchProviderServerResponse;

/**
 * Keeps the search provider that the server sent, so it outlives the process.
 */
public final class SearchProviderSettings {
    static final String KEY_TITLE = "title";
    static final String KEY_DESCRIPTION = "description";
    static final String KEY_SEARCH_URL = "search_url";
    static final String KEY_ICON_URL = "icon_url";
    static final String KEY_INNER_ICON_URL = "inner_icon_url";
    static final String KEY_HINT = "hint";

    private SearchProviderSettings() {
    }

    /**
     * Replaces the stored provider.
     */
    public static void setProvider(Context context, SearchProviderServerResponse provider) {
        SearchPreferences.get(context).edit()
                .putString(KEY_TITLE, provider.getTitle())
                .putString(KEY_DESCRIPTION, provider.getDescription())
                .putString(KEY_SEARCH_URL, provider.getSearchUrl())
                .putString(KEY_ICON_URL, provider.getIconUrl())
                .putString(KEY_INNER_ICON_URL, provider.getInnerIconUrl())
                .putString(KEY_HINT, provider.getHint())
                .commit();
    }

    /**
     * @return the stored provider, or null when the server sent none
     */
    static SearchProviderServerResponse getProvider(Context context) {
        final SharedPreferences prefs = SearchPreferences.get(context);
        final String searchUrl = prefs.getString(KEY_SEARCH_URL, null);
        if (searchUrl == null) {
            return null;
        }
        return new SearchProviderServerResponse(prefs.getString(KEY_TITLE, null),
                prefs.getString(KEY_DESCRIPTION, null), searchUrl, prefs.getString(KEY_ICON_URL, null),
                prefs.getString(KEY_INNER_ICON_URL, null), prefs.getString(KEY_HINT, null));
    }
}
