package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.WithLocalServer;
import com.obderen.core.AdRequest;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ObderenSdkTest extends WithLocalServer {

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.pointObderenHere(app);
    }

    @Test
    public void installReferrerIsPostedWithPackageNameAndAdvertisingId() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_campaign=spring");
        app.sendBroadcast(referrer);

        List<LocalServer.Request> posts = server.await("/obderen/install", 1);
        assertEquals(1, posts.size());
        assertEquals("POST", posts.get(0).method);
        Map<String, String> form = LocalServer.parse(posts.get(0).body);
        assertEquals("utm_source=store&utm_campaign=spring", form.get("referrer"));
        assertEquals(app.getPackageName(), form.get("packageName"));
        assertEquals(36, form.get("aaid").length());
    }

    static BannerAdHelper.ScalingBannerView adContainer(BannerAdResult result) {
        ViewGroup back = (ViewGroup) ((ViewGroup) result.getView()).getChildAt(0);
        return (BannerAdHelper.ScalingBannerView) back.getChildAt(0);
    }

    static String loadedMarkup(BannerAdResult result) {
        return shadowOf(adContainer(result).getWebView()).getLastLoadData().data;
    }

    @Test
    public void bannerShowsTheCallersMarkupWithoutAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdResult result = new BannerAdHelper(activity, new BannerAd(false), "<p>given</p>")
                .createBanner(BannerAdSize.SIZE_300x250, false);
        assertEquals("<p>given</p>", loadedMarkup(result));
        // the app's own statistics may reach the server meanwhile; the ad server isn't asked
        assertTrue(server.requests("/obderen/").isEmpty());
    }

    @Test
    public void bannerMarkupComesFromTheServerThenFromTheCacheAndRefreshes() throws Exception {
        server.answer("/obderen/ad", 200, "<b>served</b>");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAd ad = new BannerAd(false);
        ad.adSize = BannerAdSize.SIZE_320x50;
        BannerAdHelper first = new BannerAdHelper(activity, ad, null);
        BannerAdResult served = first.createBanner(BannerAdSize.SIZE_320x50, false);
        List<LocalServer.Request> asked = server.await("/obderen/ad", 1);
        assertEquals("5", asked.get(0).query.get("adTypeId"));
        waitFor(first);
        assertEquals("<b>served</b>", loadedMarkup(served));

        BannerAdHelper second = new BannerAdHelper(activity, new BannerAd(false), null);
        BannerAdResult cached = second.createBanner(BannerAdSize.SIZE_320x50, false);
        assertEquals("<b>served</b>", loadedMarkup(cached));
        assertTrue(second.isUsingCache());
        assertEquals(1, server.requests("/obderen/ad").size());

        // The refresh drops the cached markup and asks the server again.
        server.answer("/obderen/ad", 200, "<b>fresh</b>");
        second.refreshRunnable.run();
        server.await("/obderen/ad", 2);
        waitFor(second);
        assertEquals("<b>fresh</b>", shadowOf(second.adView).getLastLoadData().data);
    }

    /** Runs the main looper until the helper's fetched markup has arrived. */
    static void waitFor(BannerAdHelper helper) throws Exception {
        String before = helper.markup;
        for (int i = 0; i < 200 && helper.markup == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void aClickOnAStoreLinkOpensTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdResult result = new BannerAdHelper(activity, new BannerAd(true), "<a href='market://details?id=x'>x</a>")
                .createBanner(BannerAdSize.SIZE_300x50, false);
        AdWebView view = adContainer(result).getWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=x", store.getDataString());
    }

    @Test
    public void markupIsRemovedWhenItExpires() throws Exception {
        AppWallMarkupCache cache = new AppWallMarkupCache();
        cache.store("<html>wall</html>");
        assertEquals("<html>wall</html>", cache.getMarkup());
        cache.expirySeconds = 0;
        cache.store("<html>short</html>");
        for (int i = 0; i < 200 && !cache.expired; i++) {
            Thread.sleep(10);
        }
        try {
            cache.getMarkup();
            assertTrue("expired markup must not be handed out", false);
        } catch (MarkupCacheException expected) {
        }
    }

    @Test
    public void appWallMarkupIsCachedAndShownWithItsCloseButton() throws Exception {
        server.answer("/obderen/appwall", 200, "<html>wall</html>");
        AppWallMarkupCache cache = new AppWallMarkupCache();
        AppWallLoader loader = new AppWallLoader();
        loader.setSiteId(42);
        loader.setMarkupCache(cache);
        loader.requestAppWall(new AdRequest(42, 0, LocalServer.BASE + "/obderen/appwall", 3, "device", "agent", null));
        List<LocalServer.Request> asked = server.await("/obderen/appwall", 1);
        assertEquals("42", asked.get(0).query.get("siteId"));
        for (int i = 0; i < 200 && cache.getMarkup() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("<html>wall</html>", cache.getMarkup());

        Intent show = new Intent(app, DisplayFullscreenAppWallActivity.class)
                .putExtra("com.obderen.sdk.APP_WALL_BASE_URL_EXTRA", LocalServer.BASE + "/obderen/")
                .putExtra("com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA", cache.getMarkup());
        DisplayFullscreenAppWallActivity wall = Robolectric.buildActivity(DisplayFullscreenAppWallActivity.class, show).setup().get();
        assertFalse(wall.isFinishing());
        assertEquals("<html>wall</html>", shadowOf(wall.getAppWallView().getWebView()).getLastLoadDataWithBaseURL().data);
        ViewGroup root = (ViewGroup) wall.findViewById(1);
        root.getChildAt(1).performClick();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void appWallFinishesAtOnceWhenOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent show = new Intent(app, DisplayFullscreenAppWallActivity.class)
                .putExtra("com.obderen.sdk.APP_WALL_BASE_URL_EXTRA", LocalServer.BASE + "/obderen/")
                .putExtra("com.obderen.sdk.APP_WALL_URL_EXTRA", LocalServer.BASE + "/obderen/appwall");
        DisplayFullscreenAppWallActivity wall = Robolectric.buildActivity(DisplayFullscreenAppWallActivity.class, show).create().get();
        assertTrue(wall.isFinishing());
    }
}
