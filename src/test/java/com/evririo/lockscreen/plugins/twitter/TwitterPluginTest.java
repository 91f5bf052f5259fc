package com.evririo.lockscreen.plugins.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.WithLocalServer;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AppStart;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.viewWithTouch.ChildRelativeLayout;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import twitter4j.conf.ConfigurationContext;

/**
 * The Twitter drawer's jobs: sign-in through TwitterLoginActivity, the home timeline and the
 * settings screen. A local server plays the Twitter API; twitter4j's configuration (its REST and
 * OAuth base URLs) points at it.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterPluginTest extends WithLocalServer {

    private static final String TIMELINE = "GET /1.1/statuses/home_timeline.json";
    private static long now;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // twitter4j reads its configuration once per process: its own setters point it here
        String[][] urls = {{"setRestBaseURL", "/1.1/"}, {"setOAuthRequestTokenURL", "/oauth/request_token"},
                {"setOAuthAuthorizationURL", "/oauth/authorize"}, {"setOAuthAccessTokenURL", "/oauth/access_token"}};
        for (String[] url : urls) {
            Method setter = Class.forName("twitter4j.conf.ConfigurationBase").getDeclaredMethod(url[0], String.class);
            setter.setAccessible(true);
            setter.invoke(ConfigurationContext.getInstance(), server.url(url[1]));
        }
        server.answer("/oauth/request_token", 200, "oauth_token=rt&oauth_token_secret=rs&oauth_callback_confirmed=true");
        server.answer("/oauth/access_token", 200, "oauth_token=at&oauth_token_secret=as&user_id=42&screen_name=alice");
        now = System.currentTimeMillis();
        // each test's own avatar path: the app's image cache outlives a test
        server.answer("/" + now + "/alice_bigger.png", 200, LocalServer.png(24, 24, 0xFF1DA1F2));
        timeline(tweet(7, "Alice", "Hello lock screen", 5 * 60));
        app = RuntimeEnvironment.getApplication();
    }

    // --- helpers -------------------------------------------------------------------------

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; requests: " + server.requests("/"));
            }
            Thread.sleep(20);
        }
    }

    private static void awaitRequests(final String what, final int count) throws Exception {
        waitFor(count + " x " + what, new Callable<Boolean>() {
            public Boolean call() {
                return server.requests(what).size() == count;
            }
        });
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tweet(long id, String name, String text, long secondsAgo) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "{\"id\":" + id + ",\"text\":\"" + text + "\",\"created_at\":\""
                + format.format(new Date(now - secondsAgo * 1000L))
                + "\",\"user\":{\"id\":42,\"name\":\"" + name + "\",\"screen_name\":\"alice\","
                + "\"profile_image_url\":\"" + server.url("/" + now + "/alice_normal.png") + "\"}}";
    }

    private static void timeline(String... tweets) {
        server.answer("/1.1/statuses/home_timeline.json", 200, "[" + String.join(",", tweets) + "]");
    }

    private static void signedIn(Context context) {
        context.getSharedPreferences("TwitterPlugin", Context.MODE_PRIVATE).edit()
                .putString("acessToken", "at").putString("tokenSecret", "as").commit();
    }

    /** Starts the program from its launcher, then the lock screen, with the drawer switched on. */
    private TwitterPlugin start() throws Exception {
        final TwitterPlugin plugin = AppStart.launch().getTwitterPlugin();
        PluginSettingActivity.savePluginState(app, plugin, true, true);
        final LockerActivity locker = Robolectric.buildActivity(LockerActivity.class,
                Lockscreen.getLaunchLockscreenIntent()).setup().get();
        waitFor("the lock screen's drawers", new Callable<Boolean>() {
            public Boolean call() {
                return plugin.getActivity() == locker;
            }
        });
        return plugin;
    }

    private static ScrollingContainerView child(TwitterPlugin plugin) {
        return (ScrollingContainerView) plugin.getChild(0, LockerActivity.LayoutMode.Slider);
    }

    /** The text of the drawer's placeholder (the no-connection view is one given to it). */
    private static String placeholderText(TwitterPlugin plugin) {
        return text((View) ReflectionHelpers.getField(child(plugin).getEmptyView(), "view"), R.id.default_screen_text);
    }

    private static void tap(BaseWidget widget) {
        long time = SystemClock.uptimeMillis();
        widget.onTouchEvent2(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        widget.onTouchEvent2(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void tapRow(View row) {
        long time = SystemClock.uptimeMillis();
        ((ChildRelativeLayout) row).onTouchEvent2(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ((ChildRelativeLayout) row).onTouchEvent2(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TwitterLoginActivity startLogin(Intent request) throws Exception {
        final TwitterLoginActivity login =
                Robolectric.buildActivity(TwitterLoginActivity.class, request).setup().get();
        waitFor("the authorization page", new Callable<Boolean>() {
            public Boolean call() {
                return server.url("/oauth/authorize?oauth_token=rt").equals(
                        shadowOf(webView(login)).getLastLoadedUrl()) || login.isFinishing();
            }
        });
        return login;
    }

    private static WebView webView(Activity login) {
        return (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The authorization page redirects to the callback URL, which the login screen intercepts. */
    private static void redirect(final TwitterLoginActivity login, String query) throws Exception {
        WebView view = webView(login);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "com.evririo.lockscreen.plugins.twitter://callback?" + query));
        waitFor("the login result", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    private static TimelineAdapter awaitTimeline(final TwitterPlugin plugin, final int tweets) throws Exception {
        waitFor("a timeline of " + tweets, new Callable<Boolean>() {
            public Boolean call() {
                return child(plugin).getAdapter() != null && child(plugin).getAdapter().getCount() == tweets;
            }
        });
        return (TimelineAdapter) child(plugin).getAdapter();
    }

    private void setOnline(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    // --- job 1: sign-in ------------------------------------------------------------------

    @Test
    public void loginViewSignsInThroughLoginActivityAndSavesTokens() throws Exception {
        final TwitterPlugin plugin = start();
        LockerActivity locker = (LockerActivity) plugin.getActivity();
        assertEquals(app.getString(R.string.twitter_status_should_login), plugin.getScreenDescription(0));
        tap(child(plugin).getEmptyView());
        ShadowActivity.IntentForResult request = shadowOf(locker).getNextStartedActivityForResult();
        assertEquals(TwitterPlugin.REQUEST_CODE, request.requestCode);
        assertEquals(TwitterLoginActivity.class.getName(), request.intent.getComponent().getClassName());

        TwitterLoginActivity login = startLogin(request.intent);
        assertEquals(1, server.requests("POST /oauth/request_token oauth_callback=com.evririo.lockscreen.plugins.twitter%3A%2F%2Fcallback").size());
        redirect(login, "oauth_token=rt&oauth_verifier=ver");
        assertEquals(1, server.requests("POST /oauth/access_token oauth_verifier=ver").size());
        assertEquals(1, server.requests("oauth_token=\"rt\"").size());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent answer = shadowOf(login).getResultIntent();
        assertEquals("at", answer.getStringExtra("acessToken"));
        assertEquals("as", answer.getStringExtra("tokenSecret"));

        shadowOf(locker).receiveResult(request.intent, Activity.RESULT_OK, answer);
        awaitTimeline(plugin, 1);
        SharedPreferences prefs = app.getSharedPreferences("TwitterPlugin", Context.MODE_PRIVATE);
        assertEquals("at", prefs.getString("acessToken", null));
        assertEquals("as", prefs.getString("tokenSecret", null));
        assertTrue(plugin.isAuthorized());
        assertTrue(server.requests("oauth_token=\"at\"").size() >= 1);
    }

    @Test
    public void deniedSignInCancelsAndFailedOneReportsTheError() throws Exception {
        final TwitterPlugin plugin = start();
        Intent request = new Intent(plugin.getActivity(), TwitterLoginActivity.class);

        // the user refuses on the authorization page
        TwitterLoginActivity login = startLogin(request);
        redirect(login, "denied=rt");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals(0, server.requests("/oauth/access_token").size());

        // a callback without the verifier, and a refused request token, end with RESULT_FIRST_USER
        login = startLogin(request);
        redirect(login, "oauth_token=rt");
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(login).getResultCode());
        server.answer("/oauth/request_token", 401, "Invalid consumer");
        login = startLogin(request);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(login).getResultCode());
        Intent error = shadowOf(login).getResultIntent();
        assertTrue(error.getStringExtra("exception").contains("401"));

        // the plug-in stays signed out and shows the error state
        plugin.onActivityResult(TwitterPlugin.REQUEST_CODE, Activity.RESULT_FIRST_USER, error);
        assertFalse(plugin.isAuthorized());
        assertEquals(ConnectionState.ERROR, plugin.getLastConnectionState(0));
        assertFalse(app.getSharedPreferences("TwitterPlugin", Context.MODE_PRIVATE).contains("acessToken"));
    }

    @Test
    public void failedSignInWhoseErrorHoldsAnEncodedUrlReportsTheError() throws Exception {
        TwitterPlugin plugin = start();
        LockerActivity locker = (LockerActivity) plugin.getActivity();
        tap(child(plugin).getEmptyView());
        ShadowActivity.IntentForResult request = shadowOf(locker).getNextStartedActivityForResult();
        server.answer("/oauth/request_token", 401,
                "Callback URL not approved: com.evririo.lockscreen.plugins.twitter%3A%2F%2Fcallback");
        TwitterLoginActivity login = startLogin(request.intent);
        Intent error = shadowOf(login).getResultIntent();
        assertTrue(error.getStringExtra("exception").contains("%3A%2F%2Fcallback"));

        shadowOf(locker).receiveResult(request.intent, shadowOf(login).getResultCode(), error);
        assertFalse(plugin.isAuthorized());
        assertEquals(ConnectionState.ERROR, plugin.getLastConnectionState(0));
    }

    // --- job 2: timeline -----------------------------------------------------------------

    @Test
    public void timelineListsTweetsOpensThemAndCountsNewOnes() throws Exception {
        signedIn(app);
        TwitterPlugin plugin = start();
        // the app's refresh round updates each enabled drawer
        LockscreenApp.getInstance().scheduleAllRefreshes();
        TimelineAdapter adapter = awaitTimeline(plugin, 1);
        assertEquals(1, server.requests(TIMELINE).size());
        assertTrue(server.requests("oauth_token=\"at\"").size() >= 1);

        FrameLayout parent = new FrameLayout(app);
        View row = adapter.getView(0, null, parent);
        assertEquals("Alice", text(row, R.id.title));
        assertEquals("Hello lock screen", text(row, R.id.description));
        assertEquals("5 minutes ago.", text(row, R.id.date));
        awaitRequests("/alice_bigger.png", 1);
        row = adapter.getView(0, row, parent);
        assertEquals(24, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth());

        // a tap opens the tweet in the Twitter app, or on the web when no app takes twitter://
        tapRow(row);
        assertEquals("twitter://42/status/7", shadowOf(app).getNextStartedActivity().getDataString());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/42/status/7"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        tapRow(row);
        shadowOf(app).checkActivities(false);
        assertEquals("https://twitter.com/42/status/7", shadowOf(app).getNextStartedActivity().getDataString());

        // automatic refreshes wait 60 s after the last load; the user's refresh always loads
        timeline(tweet(8, "Bob", "Newer", 60), tweet(7, "Alice", "Hello lock screen", 5 * 60));
        plugin.update(0, false);
        Thread.sleep(300);
        assertEquals(1, server.requests(TIMELINE).size());
        plugin.unlock(0);
        awaitTimeline(plugin, 2);
        assertEquals(2, server.requests(TIMELINE).size());
        // the badge counts the tweet newer than the last load's; showing the drawer clears it
        assertEquals(1, plugin.getNotification(0).getCount());
        plugin.onScreenDisplayStatusChange(0, true);
        assertEquals(0, plugin.getNotification(0).getCount());
    }

    @Test
    public void emptyTimelineErrorsAndOfflineShowTheirPlaceholders() throws Exception {
        signedIn(app);
        final TwitterPlugin plugin = start();

        // a failed first load shows the no-connection view, whose tap loads again
        server.answer("/1.1/statuses/home_timeline.json", 500, "{\"errors\":[]}");
        plugin.update(0, true);
        awaitRequests(TIMELINE, 1);
        assertEquals(app.getString(R.string.plugin_no_connection), placeholderText(plugin));
        assertEquals(ConnectionState.ERROR, plugin.getLastConnectionState(0));

        // an empty timeline shows "no tweets", whose tap opens twitter.com
        timeline();
        tap(child(plugin).getEmptyView());
        awaitRequests(TIMELINE, 2);
        assertEquals(app.getString(R.string.twitter_no_twitts), child(plugin).getEmptyView().getText());
        tap(child(plugin).getEmptyView());
        assertEquals("https://twitter.com/", shadowOf(app).getNextStartedActivity().getDataString());

        // offline, a refresh loads nothing and shows the no-connection view
        setOnline(null);
        plugin.update(0, true);
        Thread.sleep(300);
        assertEquals(2, server.requests(TIMELINE).size());
        assertEquals(app.getString(R.string.plugin_no_connection), placeholderText(plugin));
        assertEquals(ConnectionState.NO_NETWORK, plugin.getLastConnectionState(0));
    }

    // --- job 3: settings -----------------------------------------------------------------

    @Test
    public void settingsSignInRefreshIntervalAndSignOut() throws Exception {
        final TwitterPlugin plugin = AppStart.launch().getTwitterPlugin();
        TwitterSettingsActivity settings = Robolectric.buildActivity(TwitterSettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.plugin_settings_btn_sign_in), text(settings, R.id.plugin_settings_btn_sign_in_out));
        assertEquals("15 m", text(settings, R.id.plugin_interval_text));
        settings.findViewById(R.id.plugin_settings_btn_refresh).performClick();
        assertEquals(app.getString(R.string.plugin_settings_sign_in_message), ShadowToast.getTextOfLatestToast());

        // sign in: the drawer is switched on and the login result comes back to this screen
        settings.findViewById(R.id.plugin_settings_btn_sign_in_out).performClick();
        assertTrue(PluginSettingActivity.isPluginEnabledInPrefs(app, plugin));
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(TwitterPlugin.REQUEST_CODE, request.requestCode);
        TwitterLoginActivity login = startLogin(request.intent);
        redirect(login, "oauth_token=rt&oauth_verifier=ver");
        shadowOf(settings).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(settings.isFinishing());
        assertEquals("intent_action_show_slider", shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals("at", app.getSharedPreferences("TwitterPlugin", Context.MODE_PRIVATE).getString("acessToken", null));
        awaitTimeline(plugin, 1);

        // refresh: a user refresh loads at once; offline it fails with its toast
        settings = Robolectric.buildActivity(TwitterSettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.plugin_settings_btn_sign_out), text(settings, R.id.plugin_settings_btn_sign_in_out));
        settings.findViewById(R.id.plugin_settings_btn_refresh).performClick();
        assertEquals(app.getString(R.string.twitter_has_been_refreshed), ShadowToast.getTextOfLatestToast());
        awaitRequests(TIMELINE, 2);
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        settings.findViewById(R.id.plugin_settings_btn_refresh).performClick();
        assertEquals(app.getString(R.string.plugin_settings_failed_to_refresh_message), ShadowToast.getTextOfLatestToast());

        // interval: the pick is saved and the next automatic refresh comes after it (offline, a
        // refresh shows itself by the drawer's network state)
        settings.findViewById(R.id.plugin_interval).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.twitter_update_interval_key), 0));
        assertEquals("30", text(settings, R.id.plugin_interval_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals(ConnectionState.OK, plugin.getLastConnectionState(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(ConnectionState.NO_NETWORK, plugin.getLastConnectionState(0));
        setOnline(network);

        // sign out
        settings.findViewById(R.id.plugin_settings_btn_sign_in_out).performClick();
        assertEquals(app.getString(R.string.plugin_settings_sign_out_message), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.plugin_settings_btn_sign_in), text(settings, R.id.plugin_settings_btn_sign_in_out));
        assertFalse(plugin.isAuthorized());
        assertFalse(app.getSharedPreferences("TwitterPlugin", Context.MODE_PRIVATE).contains("acessToken"));
        assertEquals(app.getString(R.string.twitter_status_should_login), plugin.getScreenDescription(0));
    }
}
