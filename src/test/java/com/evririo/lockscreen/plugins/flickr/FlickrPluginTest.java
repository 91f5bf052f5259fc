package com.evririo.lockscreen.plugins.flickr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerex.plugin.network.NetworkChecker;
import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.WithLocalServer;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AppStart;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Flickr drawer's jobs: sign-in through the browser and the lock screen's callback, the
 * contacts' photos and the settings screen. flickrj-android speaks HTTPS to the host:port that
 * FlickrHelper reads (flickr.api_host / flickr.api_port): a local HTTPS server with a certificate
 * made for 127.0.0.1 plays the API, and the class's plain one the image host.
 */
@RunWith(RobolectricTestRunner.class)
public class FlickrPluginTest extends WithLocalServer {

    private static LocalServer api;
    private static SSLSocketFactory systemTls;
    private static long now;
    private static long folder;
    private Application app;
    private SurfaceView surface;

    /**
     * The API's certificate, made by keytool for 127.0.0.1, is the only one the client trusts.
     * TLS comes from the provider that Robolectric puts first when it has one (Conscrypt): the
     * JDK's own TLS classes fail to load under it.
     */
    private static void startApi() throws Exception {
        File store = new File(System.getProperty("java.io.tmpdir"), "flickr-test-" + System.nanoTime() + ".p12");
        char[] password = "test-only".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "test-only", "-keypass", "test-only").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        store.delete();
        final X509Certificate certificate = (X509Certificate) keys.getCertificate("api");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        TrustManager trustThisOne = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("no client certificates");
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (!certificate.equals(chain[0])) {
                    throw new CertificateException("not the test API's certificate");
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[] {certificate};
            }
        };
        Provider provider = Security.getProvider("Conscrypt");
        SSLContext tls = provider != null ? SSLContext.getInstance("TLS", provider) : SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), new TrustManager[] {trustThisOne}, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        api = new LocalServer(https);
        systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("flickr.api_host", "127.0.0.1");
        System.setProperty("flickr.api_port", Integer.toString(https.getAddress().getPort()));
    }

    @After
    public void hideSurface() {
        if (surface != null) {
            CoreTestSupport.hideSurface(surface);
        }
    }

    @AfterClass
    public static void stopApi() {
        if (api != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
            System.clearProperty("flickr.api_host");
            System.clearProperty("flickr.api_port");
            api.stop();
            api = null;
        }
    }

    @Before
    public void setUp() throws Exception {
        if (api == null) {
            startApi();
        }
        now = System.currentTimeMillis() / 1000L;
        folder = System.nanoTime();
        api.reset();
        api.answer("/services/oauth/request_token", 200, "oauth_callback_confirmed=true&oauth_token=rt&oauth_token_secret=rs");
        api.answer("/services/oauth/access_token", 200,
                "fullname=Alice%20A&oauth_token=at&oauth_token_secret=as&user_nsid=42%40N01&username=alice");
        rest("flickr.contacts.getListRecentlyUploaded", "{\"contacts\":{\"contact\":[{\"nsid\":\"11@N01\","
                + "\"username\":\"bob\",\"realname\":\"Bob\",\"friend\":\"1\",\"family\":\"0\",\"iconfarm\":\"1\","
                + "\"iconserver\":\"5\"}]},\"stat\":\"ok\"}");
        rest("flickr.people.getPublicPhotos", photos("11@N01", "bob", "b1", "b2", "b3"));
        rest("flickr.interestingness.getList", photos("77@N01", "carol", "i1"));
        for (String photo : new String[] {"b1", "b2", "b3", "i1"}) {
            server.answer(image(photo + "_l"), 200, LocalServer.png(64, 48, 0xFFFF0084));
            server.answer(image(photo + "_sq"), 200, LocalServer.png(16, 16, 0xFF0063DC));
        }
        app = RuntimeEnvironment.getApplication();
    }

    // --- helpers -------------------------------------------------------------------------

    /** flickrj-android names the method in the query of a GET or in the form that it POSTs. */
    private static void rest(String method, String body) {
        api.answer("method=" + method, 200, body);
    }

    /** Each test's own image paths: the app's image cache outlives a test. */
    private static String image(String name) {
        return "/" + folder + "/" + name + ".png";
    }

    /** A page of photos uploaded an hour apart (the first two hours ago), updated a minute ago. */
    private static String photos(String owner, String ownerName, String... ids) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            list.append(i == 0 ? "" : ",").append("{\"id\":\"").append(ids[i]).append("\",\"owner\":\"").append(owner)
                    .append("\",\"ownername\":\"").append(ownerName).append("\",\"secret\":\"s\",\"server\":\"1\",")
                    .append("\"farm\":1,\"title\":\"").append(ids[i]).append("\",\"dateupload\":\"")
                    .append(now - 7200 - 3600 * i).append("\",\"lastupdate\":\"").append(now - 60)
                    .append("\",\"datetaken\":\"2001-01-01 10:00:00\",\"url_sq\":\"").append(server.url(image(ids[i] + "_sq")))
                    .append("\",\"url_l\":\"").append(server.url(image(ids[i] + "_l"))).append("\"}");
        }
        return "{\"photos\":{\"page\":1,\"pages\":1,\"perpage\":4,\"total\":" + ids.length + ",\"photo\":[" + list
                + "]},\"stat\":\"ok\"}";
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; requests: " + api.requests("/") + " " + server.requests("/"));
            }
            Thread.sleep(20);
        }
    }

    private static void signedIn(Context context) {
        context.getSharedPreferences("flickrj_lockscreen_pref", Context.MODE_PRIVATE).edit()
                .putString("flickrj_lockscreen_oauthToken", "at").putString("flickrj_lockscreen_tokenSecret", "as")
                .putString("flickrj_lockscreen_userName", "alice").putString("flickrj_lockscreen_userId", "42@N01")
                .commit();
    }

    private static BaseWidget child(FlickrPlugin plugin) {
        return plugin.getChild(0, LockerActivity.LayoutMode.Slider);
    }

    private static void tap(BaseWidget widget) {
        long time = SystemClock.uptimeMillis();
        widget.onTouchEvent2(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        widget.onTouchEvent2(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void setOnline(Context context, NetworkInfo network) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        NetworkChecker.resetLastCheck(-1, context);
    }

    /** Starts the program from its launcher, then the lock screen, with the drawer switched on. */
    @SuppressWarnings("unchecked")
    private ActivityController<LockerActivity> start() throws Exception {
        final FlickrPlugin plugin = AppStart.launch().getFlickrPlugin();
        // the contact's buddy icon lives on Flickr's static host: its copy is in the cache already
        ((LruCache<String, Bitmap>) ReflectionHelpers.getField(BitmapCache.getInstance(), "memoryCache")).put(
                "https://farm1.static.flickr.com/5/buddyicons/11@N01.jpg", Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888));
        PluginSettingActivity.savePluginState(app, plugin, true, true);
        return AppStart.lockScreen();
    }

    private static String authorizeUrl() {
        // flickrj-android names Flickr's own host for the page the browser shows
        return "https://api.flickr.com:" + System.getProperty("flickr.api_port") + "/services/oauth/authorize?oauth_token=rt&perms=read";
    }

    private static Intent callback(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("flickrj-lockscreen-oauth://oauth?" + query));
    }

    private static PhotosAdapter awaitPhotos(final FlickrPlugin plugin) throws Exception {
        waitFor("the photos", new Callable<Boolean>() {
            public Boolean call() {
                return child(plugin) instanceof FlickrPhotosPane;
            }
        });
        Object pager = ReflectionHelpers.getField(child(plugin), "listView");
        return (PhotosAdapter) ReflectionHelpers.getField(pager, "adapter");
    }

    // --- job 4: sign-in ------------------------------------------------------------------

    @Test
    public void loginViewSignsInThroughBrowserAndLockScreenCallback() throws Exception {
        ActivityController<LockerActivity> locker = start();
        final FlickrPlugin plugin = LockscreenApp.getInstance().getFlickrPlugin();
        tap(((ScrollingContainerView) child(plugin)).getEmptyView());
        assertEquals(app.getString(R.string.flickr_plugin_should_login), plugin.getScreenDescription(0));
        waitFor("the browser", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(authorizeUrl(), browser.getDataString());
        assertEquals(1, api.requests("oauth_callback=flickrj-lockscreen-oauth%3A%2F%2Foauth").size());
        assertEquals("rs", plugin.getOAuthToken().getToken().getOauthTokenSecret());

        // the browser's redirect reaches the lock screen through its intent filter
        Intent back = callback("oauth_token=rt&oauth_verifier=ver");
        assertEquals(LockerActivity.class.getName(),
                app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        locker.pause().newIntent(back).resume();
        PhotosAdapter adapter = awaitPhotos(plugin);
        assertEquals(1, api.requests("oauth_verifier=ver").size());
        assertTrue(plugin.isLogged());
        SharedPreferences prefs = app.getSharedPreferences("flickrj_lockscreen_pref", Context.MODE_PRIVATE);
        assertEquals("at", prefs.getString("flickrj_lockscreen_oauthToken", null));
        assertEquals("as", prefs.getString("flickrj_lockscreen_tokenSecret", null));
        assertEquals("alice", prefs.getString("flickrj_lockscreen_userName", null));
        assertEquals("42@N01", prefs.getString("flickrj_lockscreen_userId", null));
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void failedExchangeLeavesTheUserSignedOut() throws Exception {
        ActivityController<LockerActivity> locker = start();
        final FlickrPlugin plugin = LockscreenApp.getInstance().getFlickrPlugin();
        plugin.logIn(locker.get());
        waitFor("the request token", new Callable<Boolean>() {
            public Boolean call() {
                return plugin.getOAuthToken() != null;
            }
        });
        api.answer("/services/oauth/access_token", 401, "oauth_problem=token_rejected");
        plugin.getLoginInfoFromServer(callback("oauth_token=rt&oauth_verifier=ver"));
        waitFor("the refused exchange", new Callable<Boolean>() {
            public Boolean call() {
                return plugin.getLastConnectionState(0) == ConnectionState.ERROR;
            }
        });
        assertFalse(plugin.isLogged());
        assertNull(plugin.getOAuthToken().getUser());
        assertTrue(((ScrollingContainerView) child(plugin)).getEmptyView() instanceof FlickrLoginDialog);
        assertEquals(0, api.requests("flickr.contacts").size());

        // a callback of another scheme, or with a missing parameter, is not exchanged
        plugin.getLoginInfoFromServer(new Intent(Intent.ACTION_VIEW, Uri.parse("http://oauth?oauth_token=rt&oauth_verifier=v")));
        plugin.getLoginInfoFromServer(callback("oauth_token=rt"));
        Thread.sleep(200);
        assertEquals(1, api.requests("POST /services/oauth/access_token").size());
    }

    // --- job 5: photos -------------------------------------------------------------------

    @Test
    public void photosListContactsAndInterestingPhotosAndOpenThem() throws Exception {
        signedIn(app);
        surface = CoreTestSupport.showSurface(start().get());
        final FlickrPlugin plugin = LockscreenApp.getInstance().getFlickrPlugin();
        final PhotosAdapter adapter = awaitPhotos(plugin);
        assertTrue(api.requests("method=flickr.contacts.getListRecentlyUploaded").size() == 1);
        assertTrue(api.requests("user_id=11%40N01").size() == 1);
        assertTrue(api.requests("method=flickr.interestingness.getList").size() == 1);

        FrameLayout parent = new FrameLayout(app);
        View row = adapter.getView(0, null, parent);
        assertEquals("bob", text(row, R.id.flickr_user_name_id));
        assertEquals(TimeAgoFormatter.formatTimeAgo(new Date((now - 7200) * 1000L)), text(row, R.id.flickr_last_update_date_id));
        assertEquals(12, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.flickr_user_icon_id)).getDrawable()).getBitmap().getWidth());
        GridView grid = (GridView) row.findViewById(R.id.flickr_gridview_id);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(2, null, grid);
        waitFor("the large photo and a thumbnail", new Callable<Boolean>() {
            public Boolean call() {
                return server.requests("/b1_l.png").size() >= 1 && server.requests("/b3_sq.png").size() >= 1;
            }
        });
        Thread.sleep(200);
        row = adapter.getView(0, row, parent);
        assertEquals(64, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.flickr_current_image_id)).getDrawable()).getBitmap().getWidth());

        View interesting = adapter.getView(1, null, parent);
        assertEquals(app.getString(R.string.flickr_interesting_photos), text(interesting, R.id.flickr_user_name_id));
        assertEquals(app.getString(R.string.flickr_author) + ": carol", text(interesting, R.id.flickr_last_update_date_id));
        assertEquals(View.INVISIBLE, interesting.findViewById(R.id.flickr_user_icon_id).getVisibility());

        // a thumbnail tap makes it the large photo; a row tap opens the photo's page
        grid.performItemClick(null, 2, 2);
        row = adapter.getView(0, row, parent);
        waitFor("the picked photo", new Callable<Boolean>() {
            public Boolean call() {
                return server.requests("/b3_l.png").size() >= 1;
            }
        });
        Point content = AppStart.openDrawer(surface, plugin);
        AppStart.tap(surface, content.x + 20, content.y + 10);
        assertEquals("http://m.flickr.com/photos/11@N01/b3", shadowOf(app).getNextStartedActivity().getDataString());

        // pulling the pane down reloads; the badge counts photos updated since the last load
        rest("flickr.interestingness.getList", photos("77@N01", "carol", "i1").replace(
                "\"lastupdate\":\"" + (now - 60), "\"lastupdate\":\"" + (now + 60)));
        final FlickrPhotosPane pane = (FlickrPhotosPane) child(plugin);
        pane.onMeasure(480, 800);
        // frames, until the tap's highlight and swipe have played out
        waitFor("the tapped pane to settle", new Callable<Boolean>() {
            public Boolean call() {
                pane.onDraw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
                return !pane.needsRedraw();
            }
        });
        long time = SystemClock.uptimeMillis();
        pane.onTouchEvent2(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 240, 50, 0));
        for (int y = 100; y <= 400; y += 100) {
            pane.onTouchEvent2(MotionEvent.obtain(time, time + y / 4, MotionEvent.ACTION_MOVE, 240, y, 0));
            // a frame: the pane takes the drag's offset and draws the pull-down header
            pane.needsRedraw();
            pane.onDraw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
        pane.onTouchEvent2(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 240, 400, 0));
        waitFor("the reload", new Callable<Boolean>() {
            public Boolean call() {
                return api.requests("method=flickr.interestingness.getList").size() == 2 && child(plugin) != pane;
            }
        });
        assertEquals(1, plugin.getNotification(0).getCount());
        plugin.onScreenDisplayStatusChange(0, true);
        assertEquals(0, plugin.getNotification(0).getCount());
    }

    @Test
    public void failedLoadsKeepPhotosAndOfflineLoadsNothing() throws Exception {
        signedIn(app);
        start();
        final FlickrPlugin plugin = LockscreenApp.getInstance().getFlickrPlugin();
        awaitPhotos(plugin);
        final BaseWidget pane = child(plugin);

        // a failed reload keeps the photos and reports the error
        rest("flickr.contacts.getListRecentlyUploaded", "{\"stat\":\"fail\",\"code\":98,\"message\":\"Invalid auth token\"}");
        plugin.update(0, true);
        waitFor("the failed reload", new Callable<Boolean>() {
            public Boolean call() {
                return plugin.getLastConnectionState(0) == ConnectionState.ERROR;
            }
        });
        assertTrue(child(plugin) == pane);

        // offline, an update loads nothing and reports no network
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(app, null);
        int requests = api.requests("/").size();
        plugin.update(0, true);
        Thread.sleep(200);
        assertEquals(ConnectionState.NO_NETWORK, plugin.getLastConnectionState(0));
        assertEquals(requests, api.requests("/").size());
        setOnline(app, network);
    }

    // --- job 6: settings -----------------------------------------------------------------

    @Test
    public void settingsSignInRefreshIntervalAndSignOut() throws Exception {
        final FlickrPlugin plugin = AppStart.launch().getFlickrPlugin();
        shadowOf(app).clearNextStartedActivities();
        FlickrSettingsActivity settings = Robolectric.buildActivity(FlickrSettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.plugin_settings_btn_sign_in), text(settings.getWindow().getDecorView(), R.id.plugin_settings_btn_sign_in_out));
        assertEquals("15 m", text(settings.getWindow().getDecorView(), R.id.plugin_interval_text));
        settings.findViewById(R.id.plugin_settings_btn_refresh).performClick();
        assertEquals(app.getString(R.string.plugin_settings_sign_in_message), ShadowToast.getTextOfLatestToast());

        // sign in: the drawer is switched on and the browser opens the authorization page
        settings.findViewById(R.id.plugin_settings_btn_sign_in_out).performClick();
        assertTrue(PluginSettingActivity.isPluginEnabledInPrefs(app, plugin));
        waitFor("the browser", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        assertEquals(authorizeUrl(), shadowOf(app).getNextStartedActivity().getDataString());
        plugin.getLoginInfoFromServer(callback("oauth_token=rt&oauth_verifier=ver"));
        awaitPhotos(plugin);

        // refresh: loads at once; offline it fails with its toast
        settings = Robolectric.buildActivity(FlickrSettingsActivity.class).setup().get();
        View screen = settings.getWindow().getDecorView();
        assertEquals(app.getString(R.string.plugin_settings_btn_sign_out), text(screen, R.id.plugin_settings_btn_sign_in_out));
        final BaseWidget pane = child(plugin);
        settings.findViewById(R.id.plugin_settings_btn_refresh).performClick();
        assertEquals(app.getString(R.string.flickr_has_been_refreshed), ShadowToast.getTextOfLatestToast());
        waitFor("the reload", new Callable<Boolean>() {
            public Boolean call() {
                return api.requests("method=flickr.interestingness.getList").size() == 2 && child(plugin) != pane;
            }
        });
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(app, null);
        settings.findViewById(R.id.plugin_settings_btn_refresh).performClick();
        assertEquals(app.getString(R.string.plugin_settings_failed_to_refresh_message), ShadowToast.getTextOfLatestToast());

        // interval: the pick is saved and the next automatic update comes after it (offline, an
        // update shows itself by the drawer's network state)
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionState.OK, plugin.getLastConnectionState(0));
        settings.findViewById(R.id.plugin_interval).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.flickr_update_interval_key), 0));
        assertEquals("60", text(screen, R.id.plugin_interval_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertEquals(ConnectionState.OK, plugin.getLastConnectionState(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(ConnectionState.NO_NETWORK, plugin.getLastConnectionState(0));
        setOnline(app, network);

        // sign out
        settings.findViewById(R.id.plugin_settings_btn_sign_in_out).performClick();
        assertEquals(app.getString(R.string.plugin_settings_sign_out_message), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.plugin_settings_btn_sign_in), text(screen, R.id.plugin_settings_btn_sign_in_out));
        assertFalse(plugin.isLogged());
        assertNull(plugin.getOAuthToken());
    }
}
