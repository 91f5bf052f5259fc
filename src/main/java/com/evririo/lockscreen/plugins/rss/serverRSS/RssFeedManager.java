/*
 * Keeps a process-wide in-memory list of RSS feeds backed by RssDatabaseHelper, and runs its
 * database work on one background thread. The mutators only queue tasks. The add, remove and
 * update tasks write to the database and then queue ReloadFeedsTask, which reads the table and
 * publishes the result through setFeeds. setFeeds notifies the registered ChangeListeners on the
 * calling thread. The first instance created while the list is empty also queues FeedSyncTask,
 * which reconciles stored feeds with installed packages. Instances differ only in pluginId, which
 * filters what getFeeds returns.
 */
package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.evririo.lockscreen.ThreadPoolConfig;
import com.evririo.lockscreen.plugins.rss.listeners.RssPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("UnnecessaryInterfaceModifier")
public class RssFeedManager {
    static final String TAG = RssFeedManager.class.getSimpleName();
    /**
     * Having a single thread makes queued tasks run one at a time in submission order, so a reload
     * queued by a write runs after that write.
     */
    private static final ExecutorService executor;
    static {
        executor = Executors.newSingleThreadExecutor(new ThreadPoolConfig()
                .setThreadNamePattern("Rss-Executor-%1$d").newThreadFactory());
    }

    /**
     * Copy-on-write lets listeners be added or removed while notifyListeners is iterating.
     */
    private static CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The reference is replaced as a whole by setFeeds. For the global instance, getFeeds hands
     * out this very list object.
     */
    private static volatile List<RssPlugin> feeds = new ArrayList<>();
    /**
     * Starts true. getAndSet(false) lets only the first constructor that sees an empty list
     * schedule the sync.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(true);
    RssDatabaseHelper dbHelper;

    /**
     * -1 means a global instance, otherwise it's a specialized instance that is given a pluginId and it is used to
     * retrieve all the feeds that belong to this plugin
     */
    private int pluginId;

    /**
     * @param context Context used to open the feeds database
     * @param pluginId represents the pluginId, -1 means a global instance, otherwise the instance operates only on
     *            the feeds belonging to this plugin
     */
    public RssFeedManager(Context context, int pluginId) {
        this.dbHelper = new RssDatabaseHelper(context);
        this.pluginId = pluginId;
        // When feeds is non-empty, the flag is left untouched. Once it is flipped, no later
        // instance schedules a sync, even if the list is still empty.
        if (feeds.isEmpty() && initialized.getAndSet(false)) {
            executor.execute(new FeedSyncTask(context, dbHelper));
        }

    }

    /**
     * @return the given stored feeds that plugin packages added and whose package is still
     *         installed, sorted by package name
     */
    private static Collection<RssPlugin> createFeedSet(Context context, List<RssPlugin> storedFeeds) {
        // A TreeSet, so RssPlugin's ordering decides both the sort and which entries count as
        // duplicates.
        Collection<RssPlugin> feedSet = new TreeSet<RssPlugin>();
        PackageManager packageManager = context.getPackageManager();
        for (RssPlugin feed : storedFeeds) {
            // Only deletable feeds are checked. getPackageInfo throws NameNotFoundException for a
            // package that is not installed, so that feed is left out.
            if (feed.isDeletable()) {
                try {
                    packageManager.getPackageInfo(feed.getPackageName(), 0);
                    feedSet.add(feed);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i(TAG, "plugin package removed: " + feed.getPackageName());
                }
            }
        }
        return feedSet;
    }

    /**
     * Reads the volatile reference once into a copy, then keeps the entries whose pluginId
     * matches. Each call returns a new list.
     */
    private List<RssPlugin> getFeedsForPlugin() {
        List<RssPlugin> currentFeeds = new ArrayList<RssPlugin>();
        if (feeds != null) {
            currentFeeds.addAll(feeds);
        }
        List<RssPlugin> feedsForPlugin = new ArrayList<RssPlugin>();
        for (RssPlugin aCurrentPlugin : currentFeeds) {
            if (aCurrentPlugin.getPluginId() == pluginId) {
                feedsForPlugin.add(aCurrentPlugin);
            }
        }
        return feedsForPlugin;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void reloadFeeds() {
        // Queued behind any pending tasks, so the reload sees their writes.
        executor.execute(new ReloadFeedsTask(this));
    }

    private static class FeedSyncTask implements Runnable {
        private Context context;
        private RssDatabaseHelper dbHelper;

        FeedSyncTask(Context context, RssDatabaseHelper dbHelper) {
            this.context = context;
            this.dbHelper = dbHelper;
        }
        
        /**
         * Mutates and returns the list it is passed. Membership uses RssPlugin's contains/equals,
         * so only feeds not already present are inserted.
         */
        private List<RssPlugin> addNewFeeds(List<RssPlugin> currentAllExistingFeeds, Collection<RssPlugin> newFeedsCollection) {
            List<RssPlugin> newFeeds = new ArrayList<RssPlugin>();
            // add all the new feeds that currently don't appear in DB
            for (RssPlugin validFeed : newFeedsCollection) {
                if (!currentAllExistingFeeds.contains(validFeed)) {
                    newFeeds.add(validFeed);
                }
            }

            if (!newFeeds.isEmpty()) {
                dbHelper.insertFeedsFromApk(newFeeds);
                currentAllExistingFeeds.addAll(newFeeds);
            }
            
            return currentAllExistingFeeds;
        }

        /**
         * Deletes the deletable stored feeds that are missing from the new set, both from the
         * database and from the passed list.
         */
        private List<RssPlugin> removeStaleFeeds(List<RssPlugin> currentAllExistingFeeds, Collection<RssPlugin> newFeedsCollection) {
         // remove all the deletable DB feeds that are not in the new collection
            Collection<RssPlugin> feedsToRemove = new TreeSet<RssPlugin>();
            for (RssPlugin currentDBfeed : currentAllExistingFeeds) {
                if (currentDBfeed.isDeletable() && !newFeedsCollection.contains(currentDBfeed)) {
                    feedsToRemove.add(currentDBfeed);
                }
            }
            
            dbHelper.deleteFeeds(feedsToRemove);
            currentAllExistingFeeds.removeAll(feedsToRemove);
            return currentAllExistingFeeds;
        }
        
        @Override
        public void run() {
            // Stale feeds are removed before new ones are added; the reconciled list is then
            // published.
            List<RssPlugin> currentAllExistingFeeds = dbHelper.getAllFeeds();
            Collection<RssPlugin> newFeedsCollection = createFeedSet(context, currentAllExistingFeeds);
            currentAllExistingFeeds = removeStaleFeeds(currentAllExistingFeeds, newFeedsCollection);
            currentAllExistingFeeds = addNewFeeds(currentAllExistingFeeds, newFeedsCollection);
            
            RssFeedManager.setFeeds(currentAllExistingFeeds);
        }
    }

    private static void notifyListeners() {
        for (ChangeListener listener : listeners) {
            listener.onChange();
        }
    }

    static void setFeeds(List<RssPlugin> feeds) {
        RssFeedManager.feeds = feeds;
        notifyListeners();
    }

    public void removeFeed(String feedName) {
        executor.execute(new RemoveFeedTask(this, feedName));
    }

    public interface ChangeListener {
        public void onChange();
    }

    public void addListener(ChangeListener onChangeListener) {
        listeners.add(onChangeListener);
    }

    public void setFeedEnabled(RssPlugin feed) {
        executor.execute(new UpdateFeedTask(this, feed));
    }

    public List<RssPlugin> getFeeds() {
        // The global instance (-1) returns the shared list; any other id gets a freshly filtered
        // copy.
        return pluginId == -1 ? feeds : getFeedsForPlugin();
    }

    public void addFeeds(List<RssServerData> feedsToAdd) {
        executor.execute(new AddFeedsTask(this, feedsToAdd));
    }

    public void removeListener(ChangeListener onChangeListener) {
        listeners.remove(onChangeListener);
    }
}
