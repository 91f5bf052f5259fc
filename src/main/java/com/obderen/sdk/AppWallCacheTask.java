/*
 * Fetches markup for one AdRequest in the background and stores it in a MarkupCache.
 * doInBackground hands off to cacheMarkup, which calls cancelRemoval on the cache, fetches with a
 * new MarkupFetcher and stores the string.
 */
package com.obderen.sdk;

import android.os.AsyncTask;

import com.obderen.core.AdRequest;
import com.obderen.markup.MarkupFetcher;

class AppWallCacheTask extends AsyncTask<Void, Void, Void> {

    private final MarkupCache appWall;
    private final AdRequest request;

    public AppWallCacheTask(MarkupCache appWall, AdRequest request) {
        this.appWall = appWall;
        this.request = request;
    }

    protected Void cacheMarkup(Void... params) {
        this.appWall.cancelRemoval();
        try {
            String responseString = new MarkupFetcher().fetch(request);
            appWall.store(responseString);
            ObderenLog.debug("obderen.AppWallCache", "Appwall markup cache success");
        } catch (Exception e) {
            ObderenLog.info("obderen.AppWallCache", "Error retrieving AppWall markup for caching: "
                    + e.getMessage());
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return cacheMarkup(params);
    }
}
