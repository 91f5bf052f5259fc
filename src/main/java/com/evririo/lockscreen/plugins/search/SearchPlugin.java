package com.evririo.lockscreen.plugins.search;

import android.content.Context;

import com.evririo.lockscreen.plugins.AbstractPlugin;

/**
 * The search drawer's plugin type. The slider and LockerActivity tell the search drawer by it;
 * the app builds no search drawer (LockscreenApp.getUnusedPlugin).
 */
public abstract class SearchPlugin extends AbstractPlugin {

    protected SearchPlugin(Context context) {
        super(context);
    }
}
