package com.evririo.lockscreen.plugins.rss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.WithLocalServer;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AppStart;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.dispatch.ImpressionReporter;
import com.evririo.lockscreen.plugins.rss.data.FeedItem;
import com.evririo.lockscreen.plugins.rss.feed.FeedFetcher;
import com.evririo.lockscreen.plugins.rss.listeners.RssItem;
import com.evririo.lockscreen.plugins.rss.listeners.RssListAdapter;
import com.evririo.lockscreen.plugins.rss.listeners.RssPlugin;
import com.evririo.lockscreen.plugins.rss.parser.FeedException;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssDatabaseHelper;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssFeedManager;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssProviderIntentService;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssServerData;
import com.evririo.lockscreen.receivers.AppRemoveBroadcastReceiver;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The RSS drawers of issue 8, from the app's start, with the feed server played on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RSSPluginTest extends WithLocalServer {
    private static final String FEED = "{\"channel\":{\"items\":{\"items\":["
            + "{\"title\":\"Tom &amp; Jerry\",\"description\":\"<b>Big</b> news\",\"image\":{\"url\":\"%s\"},"
            + "\"url\":\"%s\"}]}}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private SurfaceView surface;

    /** As in a new process: no feed list loaded yet and the one-time feed sync not run. */
    private static void resetFeedManager() throws Exception {
        for (String name : new String[] {"feeds", "initialized", "listeners"}) {
            final Field field = RssFeedManager.class.getDeclaredField(name);
            field.setAccessible(true);
            final Object value = field.get(null);
            if (value instanceof AtomicBoolean) {
                ((AtomicBoolean) value).set(true);
            } else if (value instanceof CopyOnWriteArrayList) {
                ((CopyOnWriteArrayList<?>) value).clear();
            } else {
                field.set(null, new ArrayList<RssPlugin>());
            }
        }
    }

    @After
    public void hideSurface() {
        if (surface != null) {
            CoreTestSupport.hideSurface(surface);
        }
    }

    @Before
    public void startApp() throws Exception {
        resetFeedManager();
        AppStart.launch();
        server.answer("/img.png", 200, LocalServer.png(80, 80, 0xff2e7d32));
        server.answer("/feed", 200, String.format(FEED, server.url("/img.png"), server.url("/story?id=1")));
    }

    private RssServerData feed(String name, String path, int drawer, boolean enabled) {
        return new RssServerData(name, name + " feed", server.url("/icon.png"), server.url(path),
                name.substring(name.lastIndexOf('.') + 1), drawer, enabled, true, true, "src=lock");
    }

    /** Sends the feeds as the server does and waits until the feed list is reloaded. */
    private void sendFeeds(final RssServerData... feeds) throws Exception {
        awaitFeedChange(new Runnable() {
            public void run() {
                Robolectric.buildIntentService(RssProviderIntentService.class,
                        new Intent(app, RssProviderIntentService.class).setAction("insert_feeds_from_server")
                                .putParcelableArrayListExtra("feeds", new ArrayList<RssServerData>(Arrays.asList(feeds))))
                        .handleIntent();
            }
        });
    }

    private void awaitFeedChange(Runnable action) throws Exception {
        final CountDownLatch changed = new CountDownLatch(1);
        final RssFeedManager manager = new RssFeedManager(app, -1);
        // the syncs queued before (the launch's, the one-time sync) end on the manager's one
        // thread before the listener is added, so only the action's reload releases the wait
        ReflectionHelpers.<ExecutorService>getStaticField(RssFeedManager.class, "executor").submit(() -> { }).get();
        final RssFeedManager.ChangeListener listener = new RssFeedManager.ChangeListener() {
            public void onChange() {
                changed.countDown();
            }
        };
        manager.addListener(listener);
        try {
            action.run();
            assertTrue("feed list not reloaded", changed.await(10, TimeUnit.SECONDS));
        } finally {
            manager.removeListener(listener);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        repeatUntil(null, condition);
    }

    /** A refresh asked for while the last one is ending is dropped, so the ask is repeated. */
    private static void repeatUntil(Runnable action, Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (action != null) {
                action.run();
            }
            Thread.sleep(20);
        }
    }

    private Callable<Boolean> requested(final String path, final int times) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return server.requests(path).size() >= times;
            }
        };
    }

    private static ScrollingContainerView loadedChild(final RSSPlugin drawer, final int screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ScrollingContainerView) drawer.getChild(screen, LockerActivity.LayoutMode.Slider)).getAdapter() != null;
            }
        });
        return (ScrollingContainerView) drawer.getChild(screen, LockerActivity.LayoutMode.Slider);
    }

    private static String text(View row, int id) {
        final TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void drawerShowsItsEnabledFeedsItemsAndOpensThem() throws Exception {
        final RSSPlugin drawer = LockscreenApp.getInstance().getRssPlugin();
        sendFeeds(feed("com.evririo.lockscreen.plugins.news", "/feed", 0, true),
                feed("com.evririo.lockscreen.plugins.off", "/off", 0, false),
                feed("com.evririo.lockscreen.plugins.other", "/other", 1, true));

        final ScrollingContainerView child = loadedChild(drawer, 0);
        assertEquals(1, drawer.getScreenCount(LockerActivity.LayoutMode.Slider));
        assertEquals("news", drawer.getScreenInfo(0));
        final View row = child.getAdapter().getView(0, null, null);
        assertEquals("Tom & Jerry", text(row, R.id.rss_title));
        assertEquals("Big news", text(row, R.id.rss_description));
        assertNotNull(text(row, R.id.rss_date));
        assertEquals(View.GONE, row.findViewById(R.id.rss_rating).getVisibility());
        waitFor(requested("/img.png", 1));

        // a finger's tap on the story in the open drawer
        surface = CoreTestSupport.showSurface(AppStart.lockScreen().get());
        AppStart.tapRow(surface, AppStart.openDrawer(surface, drawer), loadedChild(drawer, 0), 0);
        final Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(server.url("/story?id=1&src=lock")), opened.getData());

        // a pull that is let go reloads the feed
        repeatUntil(new Runnable() {
            public void run() {
                child.startLoading();
            }
        }, requested("/feed", 2));
        assertEquals(0, server.requests("/off").size());
    }

    @Test
    public void failedFeedAndMissingNetworkShowTheirPlaceholders() throws Exception {
        final RSSPlugin drawer = LockscreenApp.getInstance().getRssPlugin();
        server.answer("/broken", 500, "oops");
        sendFeeds(feed("com.evririo.lockscreen.plugins.broken", "/broken", 0, true));
        final RssPlugin broken = drawer.getAllRssFeeds(app).get(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return broken.getConnectionState().getValue() == ConnectionState.ERROR;
            }
        });
        ScrollingContainerView child = (ScrollingContainerView) drawer.getChild(0, LockerActivity.LayoutMode.Slider);
        assertNull(child.getAdapter());
        assertEquals(app.getString(R.string.plugin_loading), child.getEmptyView().getText());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        drawer.update(0, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return broken.getConnectionState().getValue() == ConnectionState.NO_NETWORK;
            }
        });
        child = (ScrollingContainerView) drawer.getChild(0, LockerActivity.LayoutMode.Slider);
        assertEquals(app.getString(R.string.plugin_no_connection), child.getEmptyView().getText());
    }

    @Test
    public void settingsSwitchTheDrawersFeedsAndLoadThemNow() throws Exception {
        final RSSPlugin drawer = LockscreenApp.getInstance().getRssPlugin();
        sendFeeds(feed("com.evririo.lockscreen.plugins.a", "/feed", 0, true),
                feed("com.evririo.lockscreen.plugins.b", "/feed", 0, true));
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("drawer_id", 0).putExtra("show_load_button", true))
                .setup().get();
        final ListView list = (ListView) settings.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertTrue(list.isItemChecked(0) && list.isItemChecked(1));

        awaitFeedChange(new Runnable() {
            public void run() {
                list.performItemClick(null, 0, 0);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new RssFeedManager(app, 0).getFeeds().get(0).isEnabled());
        assertFalse(list.isItemChecked(0));
        assertEquals(1, drawer.getScreenCount(LockerActivity.LayoutMode.Slider));

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return drawer.getAllRssFeeds(app).get(1).getAdapter(app) != null;
            }
        });
        repeatUntil(new Runnable() {
            public void run() {
                settings.findViewById(R.id.load_more_plugins).performClick();
            }
        }, requested("/feed", server.requests("/feed").size() + 1));
    }

    @Test
    public void feedSyncKeepsInstalledPluginFeedsAndRemovalDropsThem() throws Exception {
        final String installed = "com.evririo.lockscreen.plugins.installed";
        final PackageInfo info = new PackageInfo();
        info.packageName = installed;
        shadowOf(app.getPackageManager()).installPackage(info);
        final List<RssPlugin> apkFeeds = new ArrayList<>();
        for (String name : new String[] {installed, "com.evririo.lockscreen.plugins.gone"}) {
            apkFeeds.add(new RssPlugin(app, "", server.url("/feed"), null, "", name, name, 2, true, true, true, 0, "", true));
        }
        assertTrue(new RssDatabaseHelper(app).insertFeedsFromApk(apkFeeds));
        sendFeeds(feed("com.evririo.lockscreen.plugins.server", "/feed", 2, true));

        // the one-time sync, as at a new process's first use: the first feed manager of the
        // process queues it, and it drops the feed of the package that is gone
        resetFeedManager();
        awaitNames(2, "com.evririo.lockscreen.plugins.server", installed);

        // Robolectric's manifest receivers leave out <data>, so the removal is addressed to its
        // receiver as the system's would reach it
        app.sendBroadcast(new Intent("android.intent.action.PACKAGE_REMOVED", Uri.parse("package:" + installed))
                .setClass(app, AppRemoveBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        awaitNames(2, "com.evririo.lockscreen.plugins.server");
    }

    private void awaitNames(final int drawer, final String... expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(drawer).equals(Arrays.asList(expected));
            }
        });
    }

    private List<String> names(int drawer) {
        final List<String> names = new ArrayList<>();
        for (RssPlugin feed : new RssFeedManager(app, drawer).getFeeds()) {
            names.add(feed.getPackageName());
        }
        return names;
    }

    @Test
    public void feedEntriesNeedTitleAndLinkAndTakeTheirDateFromTheirText() throws Exception {
        server.answer("/mixed", 200, "{\"channel\":{\"items\":{\"items\":["
                + "{\"title\":\"Dated\",\"description\":\"Tue, 10 Jun 2014 04:00:00 +0000 update\",\"url\":\"http://h/a?x=1\"},"
                + "{\"description\":\"no title\",\"url\":\"http://h/b\"},"
                + "{\"title\":\"bad link\",\"url\":\"not a url\"},"
                + "{\"title\":\"Undated\",\"url\":\"http://h/c\"}]}}}");
        final long before = System.currentTimeMillis();
        final List<FeedItem> entries = new FeedFetcher(server.url("/mixed")).load();
        assertEquals(2, entries.size());
        final RssItem dated = RssItem.fromEntry(entries.get(0), "src=lock");
        assertEquals("http://h/a?x=1&src=lock", dated.link);
        assertEquals(1402372800000L, dated.timeMillis);
        assertTrue(RssItem.fromEntry(entries.get(1), null).timeMillis >= before);

        server.answer("/bad", 200, "{\"channel\":[1,");
        server.answer("/empty", 200, "");
        for (String path : new String[] {"/bad", "/empty"}) {
            try {
                new FeedFetcher(server.url(path)).load();
                fail(path);
            } catch (FeedException expected) {
            }
        }
    }

    @Test
    public void reusedRowShowsAndReportsOnlyItsNewItem() throws Exception {
        final RssItem rated = item("rated", server.url("/trackRated"), 3.5f);
        final RssItem plain = item("plain", server.url("/trackPlain"), null);
        final RssListAdapter adapter = new RssListAdapter(app, Arrays.asList(rated, plain));
        View row = adapter.getView(0, null, null);
        final LinearLayout stars = (LinearLayout) row.findViewById(R.id.rss_rating);
        final int[] expected = {R.drawable.ct_star_solid, R.drawable.ct_star_solid, R.drawable.ct_star_solid,
                R.drawable.ct_star_half, R.drawable.ct_star_empty};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        row = adapter.getView(1, row, null);
        assertEquals(View.GONE, stars.getVisibility());
        row = adapter.getView(0, row, null);
        assertEquals(View.VISIBLE, stars.getVisibility());

        row = adapter.getView(1, row, null);
        row.getViewTreeObserver().dispatchOnPreDraw();
        ImpressionReporter.getInstance().scheduleNow();
        waitFor(requested("/trackPlain", 1));
        assertEquals(0, server.requests("/trackRated").size());
    }

    private static RssItem item(String title, String trackingUrl, Float rating) {
        final RssItem item = new RssItem();
        item.title = title;
        item.link = "http://h/" + title;
        item.date = new Date();
        item.trackingUrl = trackingUrl;
        item.rating = rating;
        return item;
    }
}
