package com.evririo.lockscreen.plugins.search;

import android.content.Context;

import com.evririo.lockscreen.plugins.search.provider.SearchProviderServerResponse;
import com.evririo.lockscreen.plugins.search.provider.WelreNexSearchProvider;

/**
 * The search provider in force: the one the server sent, else the WelreNex search.
 */
public final class SearchProvider {
    private static com.evririo.lockscreen.plugins.search.provider.SearchProvider defaultProvider;

    private SearchProvider() {
    }

    public static synchronized com.evririo.lockscreen.plugins.search.provider.SearchProvider getInstance(
            Context context) {
        final SearchProviderServerResponse serverProvider = SearchProviderSettings.getProvider(context);
        if (serverProvider != null) {
            return serverProvider;
        }
        if (defaultProvider == null) {
            defaultProvider = new WelreNexSearchProvider(context.getApplicationContext());
        }
        return defaultProvider;
    }
}
