/*
 * Describes a search source whose query URL comes from the bundled SDK and whose title, hint and
 * description come from string resources of the given Context. It has no icon URLs and is always
 * enabled. Building an instance also switches the battery listener on.
 */
package com.evririo.lockscreen.plugins.search.provider;

import android.content.Context;

import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.searchwidget.BatteryListener;
import com.evririo.lockscreen.lib.R;
import com.welrenex.android.sdk.WelreNexSdk;

public class WelreNexSearchProvider implements SearchProvider {
    private final Context context;

    public WelreNexSearchProvider(final Context context) {
        this.context = context;
        // This runs on every construction, so each new instance enables the listener again.
        BatteryListener.setEnabled(true, context);
    }

    @Override
    public String getSearchUrl() {
        // The URL is fetched on each call rather than cached, so it follows the lockscreen mode at
        // that moment; the SDK is handed the __search_term__ placeholder as the term.
        return WelreNexSdk.getInstance(context).getSearchUrl("__search_term__", Lockscreen.getInstance().getMode().asWelrenexInt());
    }

    @Override
    public String getInnerIconUrl() {
        // There is no inner icon URL for this provider, so callers get null.
        return null;
    }

    @Override
    public String getDescription() {
        return context.getString(R.string.search_plugin_description);
    }

    @Override
    public String getHint() {
        return context.getString(R.string.search_hint);
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.search_plugin_label);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
