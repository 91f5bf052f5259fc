package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brilerex.plugin.urls.PluginPrefKeys;

import java.util.ArrayList;

/**
 * An IntentService, subclass of {@link IntentService} This class is used to handle RSS related requests in a
 * handler-like manner.
 */
public class RssProviderIntentService extends IntentService {

    public RssProviderIntentService() {
        super("RssProviderIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 makes a global instance; building one may also queue the one-time initial feed sync.
        RssFeedManager dbManager = new RssFeedManager(this, -1);
        final String action = intent.getAction();
        // A null or empty action is logged and dropped rather than treated as either known action.
        if (!PluginPrefKeys.isNullOrEmpty(action)) {
            if (action.equals("insert_feed_from_apk")) {
                // Inserting feeds from the APK is not handled.
            } else if (action.equals("insert_feeds_from_server")) {
                ArrayList<RssServerData> newFeeds = intent
                        .getParcelableArrayListExtra("feeds");
                // A missing or empty "feeds" extra is ignored, so no task is queued for nothing.
                if (null != newFeeds && 0 != newFeeds.size()) {
                    // Returns at once; the insert and reload run later on the single feed
                    // executor.
                    dbManager.addFeeds(newFeeds);
                }
            }
        } else {
            Log.w("RssProviderIntentService", "Got intent without action. Aborting...");
        }
    }
}
