package com.evririo.lockscreen.plugins.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.WithLocalServer;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.PluginUpdate;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.plugins.facebook.tasks.BaseFacebookTask;
import com.evririo.lockscreen.plugins.facebook.ui.FacebookInstallView;
import com.evririo.lockscreen.plugins.facebook.ui.FacebookLoginView;
import com.evririo.lockscreen.plugins.facebook.ui.FeedAdapter;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.viewWithTouch.ChildLinearLayout;
import com.brilerex.plugin.network.NetworkChecker;
import com.facebook.android.Facebook;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookPluginTest extends WithLocalServer {

    private Application app;
    private FacebookPlugin plugin;

    @BeforeClass
    public static void pointFacebookHere() {
        System.setProperty("facebook.graph_url", server.url("/"));
        System.setProperty("facebook.rest_url", server.url("/restserver.php"));
    }

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.resetSingletons();
        // the user needs an access token (the first parameter when there is one)
        server.answer("/me", 400, "{\"error\":{\"message\":\"An active access token must be used\",\"code\":2500}}");
        server.answer("/me?access_token=", 200, "{\"id\":\"100\",\"name\":\"Alice Example\"}");
        server.answer("/u1", 200, "{\"id\":\"u1\",\"name\":\"Bob Poster\"}");
        server.answer("/u2", 200, "{\"id\":\"u2\",\"name\":\"Carol Poster\"}");
        server.answer("/p1.png", 200, LocalServer.png(40, 30, 0xFF00FF00));
        app = RuntimeEnvironment.getApplication();
        Lockscreen.init(app);
        plugin = (FacebookPlugin) LockscreenApp.getInstance().getFacebookPlugin();
        PluginSettingActivity.savePluginState(app, plugin, true, true);
        awaitStartupLogout();
    }

    @After
    public void finishLoads() throws Exception {
        // the plug-in's AsyncTasks share one serial executor with the next test
        final java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                drained.countDown();
            }
        });
        waitFor("the plug-in's tasks to end", new Condition() {
            public boolean holds() {
                return drained.getCount() == 0 && !BaseFacebookTask.isRunning(0);
            }
        });
    }

    /** Without a saved session the plug-in logs out at start; that ends before the test signs in. */
    private static void awaitStartupLogout() throws InterruptedException {
        waitFor("start-up logout", new Condition() {
            public boolean holds() {
                return server.requests("method=auth.expireSession").size() >= 1;
            }
        });
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- helpers -------------------------------------------------------------------------

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Starts the program as its users do (first run), then the lock screen it opens. */
    static LockerActivity startLockScreen(Object plugin) throws InterruptedException {
        com.seldedex.lockscreen.LockscreenMainActivity main = Robolectric.buildActivity(
                com.seldedex.lockscreen.LockscreenMainActivity.class).setup().get();
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            started = shadowOf(main).getNextStartedActivity();
        }
        final LockerActivity locker = Robolectric.buildActivity(LockerActivity.class, started).setup().get();
        final com.evririo.lockscreen.plugins.ILockScreenPlugin p =
                (com.evririo.lockscreen.plugins.ILockScreenPlugin) plugin;
        waitFor("the lock screen's plug-ins", new Condition() {
            public boolean holds() {
                return ((com.evririo.lockscreen.plugins.AbstractPlugin) p).getActivity() == locker;
            }
        });
        return locker;
    }

    private void installFacebookApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.facebook.katana";
        info.activityInfo.name = "com.facebook.katana.UriHandler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("facebook://info")), info);
    }

    private ScrollingContainerView child() {
        return (ScrollingContainerView) plugin.getChild(0, LockerActivity.LayoutMode.Slider);
    }

    private static Intent signInAnswer(String token) {
        return new Intent().putExtra("access_token", token).putExtra("expires_in", "0");
    }

    /**
     * Without a session the state check still asks for the user (no token), gets an error and logs
     * out once more; that ends before the test signs in.
     */
    private static void awaitSignedOutCheck() throws InterruptedException {
        waitFor("the signed-out user check", new Condition() {
            public boolean holds() {
                return server.requests("GET /me?fields").size() >= 1 && server.requests("method=auth.expireSession").size() >= 2;
            }
        });
        // the answer to that logout (RequestCallback) also marks the plug-in signed out
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in the way the Facebook app's answer does, through the plug-in's result hook. */
    private void signIn(Activity activity) throws InterruptedException {
        answerSignIn(activity);
        waitFor("session", new Condition() {
            public boolean holds() {
                return plugin.isSessionValid() && plugin.mIsFacebookValid
                        && server.requests("GET /me?access_token=tok").size() >= 1
                        && plugin.getUserInfo() != null
                        && plugin.getUserInfo().getState() == PluginUpdate.UpdateState.Value;
            }
        });
    }

    private void answerSignIn(Activity activity) throws InterruptedException {
        installFacebookApp();
        plugin.registerActivity(activity);
        tapLoginView();
        plugin.onActivityResult(Facebook.AUTHORIZE_ACTIVITY_RESULT_CODE, Activity.RESULT_OK,
                signInAnswer("tok"));
    }

    /** Taps the drawer's login view once it shows and the signed-out check has ended. */
    private void tapLoginView() throws InterruptedException {
        plugin.updatePluginState();
        waitFor("login view", new Condition() {
            public boolean holds() {
                return child().getEmptyView() instanceof FacebookLoginView;
            }
        });
        awaitSignedOutCheck();
        child().getEmptyView().performClick();
    }

    private static String post(String id, String actor, long created, String message,
            String description, int likes, int comments, String media) {
        return "{\"post_id\":\"" + id + "\",\"actor_id\":\"" + actor + "\",\"created_time\":" + created
                + ",\"message\":\"" + message + "\",\"description\":\"" + description
                + "\",\"type\":80,\"like_info\":{\"like_count\":" + likes
                + "},\"comment_info\":{\"comment_count\":" + comments + "},\"attachment\":{\"media\":["
                + media + "]}}";
    }

    private FeedAdapter loadFeed(final int count) throws InterruptedException {
        waitFor("feed of " + count, new Condition() {
            public boolean holds() {
                return child().getAdapter() != null && child().getAdapter().getCount() == count;
            }
        });
        return (FeedAdapter) child().getAdapter();
    }

    private static void tap(ChildLinearLayout row) {
        long now = SystemClock.uptimeMillis();
        row.onTouchEvent2(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.onTouchEvent2(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    // --- job 1: not installed / not signed in --------------------------------------------

    @Test
    public void drawerShowsInstallViewThenLoginViewThatStartsSignIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.registerActivity(activity);

        assertTrue(child().getEmptyView() instanceof FacebookInstallView);
        assertEquals(app.getString(R.string.facebook_should_install), plugin.getScreenDescription(0));
        child().getEmptyView().performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.facebook.katana", store.getDataString());

        installFacebookApp();
        plugin.updatePluginState();
        waitFor("login view", new Condition() {
            public boolean holds() {
                return child().getEmptyView() instanceof FacebookLoginView;
            }
        });
        assertEquals(app.getString(R.string.facebook_should_login), plugin.getScreenDescription(0));
        child().getEmptyView().performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", signIn.getComponent().getPackageName());
        assertEquals("read_stream,offline_access", signIn.getStringExtra("scope"));
    }

    // --- job 2: sign-in result -----------------------------------------------------------

    @Test
    public void signInAnswerThroughLockerActivitySavesTokenAndLoadsUser() throws Exception {
        installFacebookApp();
        LockerActivity activity = startLockScreen(plugin);
        awaitStartupLogout();
        tapLoginView();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, signInAnswer("tok"));

        waitFor("user info", new Condition() {
            public boolean holds() {
                return server.requests("GET /me?access_token=tok").size() >= 1 && plugin.getUserInfo() != null
                        && plugin.getUserInfo().getState() == PluginUpdate.UpdateState.Value;
            }
        });
        SharedPreferences prefs = app.getSharedPreferences("FacebookPlugin", Context.MODE_PRIVATE);
        assertEquals("tok", prefs.getString("access_token", null));
        assertEquals(0L, prefs.getLong("access_expires", -1));
        assertTrue(server.requests("GET /me?").size() >= 1);
        assertTrue(server.requests("access_token=tok").size() >= 1);
    }

    @Test
    public void rejectedAndExpiredTokensLogOut() throws Exception {
        // error_code 190 in the feed reply is an OAuth error that ends the session
        server.answer("/restserver.php", 200, "{\"error_code\":190,\"error_msg\":\"Invalid OAuth 2.0 Access Token\"}");
        answerSignIn(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(plugin.isSessionValid());
        plugin.update(0, false);
        waitFor("logout after error 190", new Condition() {
            public boolean holds() {
                return !plugin.isSessionValid() && server.requests("method=fql.query").size() >= 1;
            }
        });
        SharedPreferences prefs = app.getSharedPreferences("FacebookPlugin", Context.MODE_PRIVATE);
        assertFalse(prefs.contains("access_token"));
        assertTrue(server.requests("method=fql.query").size() >= 1);

        // an expired token restored at start goes to LogoutRunnable
        prefs.edit().putString("access_token", "old").putLong("access_expires", 1000L).commit();
        new FacebookPlugin(app);
        waitFor("logout of the expired token", new Condition() {
            public boolean holds() {
                return !app.getSharedPreferences("FacebookPlugin", Context.MODE_PRIVATE)
                        .contains("access_token");
            }
        });

        // a Graph reply with an "error" object is rejected, so the user info is not loaded
        server.answer("/me?access_token=", 400, "{\"error\":{\"message\":\"Error validating access token\",\"code\":190}}");
        try {
            plugin.mFacebook.setAccessToken("bad");
            com.evririo.lockscreen.plugins.facebook.data.UserProfile.fetch(plugin.mFacebook);
            fail("the error reply was accepted");
        } catch (com.evririo.lockscreen.plugins.facebook.data.RequestException expected) {
            assertEquals("Error validating access token", expected.getMessage());
        }
    }

    // --- job 3: news feed ----------------------------------------------------------------

    @Test
    public void feedListsPostsAndOpensThemInFacebook() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        long threeDaysAgo = now - 3 * 24 * 3600;
        server.answer("/restserver.php", 200, "["
                + post("p1", "u1", now - 300, "Hello", "A description", 3, 0,
                        "{\"type\":\"link\",\"href\":\"https://example.com/a\"},{\"type\":\"photo\",\"src\":\""
                                + server.url("/p1.png") + "\"}")
                + "," + post("p2", "u2", threeDaysAgo, "Old news", "null", 0, 2, "") + "]");
        signIn(Robolectric.buildActivity(Activity.class).setup().get());
        plugin.update(0, false);
        FeedAdapter adapter = loadFeed(2);
        assertTrue(server.requests("method=fql.query").size() >= 1);
        assertTrue(server.requests("query=SELECT").size() >= 1);

        FrameLayout parent = new FrameLayout(app);
        View row = adapter.getView(0, null, parent);
        assertEquals("Bob Poster", ((TextView) row.findViewById(R.id.feed_author_name)).getText().toString());
        assertEquals("Hello\nA description\nhttps://example.com/a",
                ((TextView) row.findViewById(R.id.feed_simple_message)).getText().toString());
        assertEquals("5 minutes ago.", ((TextView) row.findViewById(R.id.feed_simple_timestamp)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.feed_simple_likes).getVisibility());
        assertEquals("3", ((TextView) row.findViewById(R.id.feed_simple_likes)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.feed_simple_comments).getVisibility());
        final LinearLayout images = (LinearLayout) row.findViewById(R.id.feed_simple_images_container);
        assertEquals(1, images.getChildCount());
        waitFor("photo download", new Condition() {
            public boolean holds() {
                return server.requests("GET /p1.png").size() == 1;
            }
        });
        Thread.sleep(200);
        row = adapter.getView(0, row, parent);
        ImageView photo = (ImageView) ((LinearLayout) row.findViewById(R.id.feed_simple_images_container)).getChildAt(0);
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // an older post shows its own date, a literal "null" description is not shown
        View old = adapter.getView(1, null, parent);
        assertEquals(new SimpleDateFormat("d/MM/yyyy", Locale.US).format(new Date(threeDaysAgo * 1000L)),
                ((TextView) old.findViewById(R.id.feed_simple_timestamp)).getText().toString());
        assertEquals("Old news\n", ((TextView) old.findViewById(R.id.feed_simple_message)).getText().toString());
        assertEquals(View.GONE, old.findViewById(R.id.feed_simple_likes).getVisibility());
        assertEquals("2", ((TextView) old.findViewById(R.id.feed_simple_comments)).getText().toString());

        // a tap opens the post in the Facebook app
        tap((ChildLinearLayout) row.findViewById(R.id.feed_simple_layout));
        assertEquals("fb://post/p1", shadowOf(app).getNextStartedActivity().getDataString());

        // pull-to-refresh reloads; the badge counts the post newer than the last seen one
        assertEquals(0, plugin.getNotification(0).getCount());
        server.answer("/restserver.php", 200, "["
                + post("p3", "u1", now - 60, "Newest", "", 1, 1, "") + ","
                + post("p1", "u1", now - 300, "Hello", "A description", 3, 0, "") + "]");
        child().startLoading();
        waitFor("badge", new Condition() {
            public boolean holds() {
                return plugin.getNotification(0).getCount() == 1;
            }
        });
        plugin.onScreenDisplayStatusChange(0, true);
        assertEquals(0, plugin.getNotification(0).getCount());
    }

    // --- job 4: settings -----------------------------------------------------------------

    @Test
    public void settingsSignOutRefreshAndInterval() throws Exception {
        server.answer("/restserver.php", 200, "[" + post("p1", "u1", System.currentTimeMillis() / 1000L - 60,
                "Hi", "", 0, 0, "") + "]");
        final FacebookSettingsActivity settings =
                Robolectric.buildActivity(FacebookSettingsActivity.class).setup().get();
        signIn(settings);
        final FacebookSettingsActivity screen =
                Robolectric.buildActivity(FacebookSettingsActivity.class).setup().get();
        TextView signInOut = (TextView) screen.findViewById(R.id.plugin_settings_btn_sign_in_out);
        assertEquals(app.getString(R.string.plugin_settings_btn_sign_out), signInOut.getText().toString());

        // "update" refreshes the feed
        screen.findViewById(R.id.plugin_settings_btn_refresh).performClick();
        assertEquals(app.getString(R.string.facebook_has_been_refreshed), ShadowToast.getTextOfLatestToast());
        waitFor("refresh request", new Condition() {
            public boolean holds() {
                return server.requests("method=fql.query").size() >= 1;
            }
        });

        // the interval dialog saves the picked interval, shows it and reschedules the refresh
        screen.findViewById(R.id.plugin_interval).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.facebook_update_interval_key), 0));
        assertEquals("30 m", ((TextView) screen.findViewById(R.id.plugin_interval_text)).getText().toString());
        waitFor("feed loaded", new Condition() {
            public boolean holds() {
                return !BaseFacebookTask.isRunning(0);
            }
        });
        final int refreshes = server.requests("method=fql.query").size();
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.MINUTES);
        waitFor("rescheduled refresh", new Condition() {
            public boolean holds() {
                return server.requests("method=fql.query").size() > refreshes;
            }
        });

        // sign-out is refused offline, then works online
        android.net.ConnectivityManager connectivity =
                (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetworkChecker.resetLastCheck(-1L, app);
        signInOut.performClick();
        assertEquals(app.getString(R.string.plugin_settings_logout_error), ShadowToast.getTextOfLatestToast());
        assertTrue(plugin.isSessionValid());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        NetworkChecker.resetLastCheck(-1L, app);
        signInOut.performClick();
        assertFalse(plugin.isSessionValid());
        assertEquals(app.getString(R.string.plugin_settings_btn_sign_in), signInOut.getText().toString());
        assertEquals(app.getString(R.string.plugin_settings_sign_out_message), ShadowToast.getTextOfLatestToast());

        // signing in from the settings screen hands the answer to this screen
        installFacebookApp();
        signInOut.performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, signInAnswer("tok2"));
        waitFor("signed in from settings", new Condition() {
            public boolean holds() {
                return plugin.isSessionValid();
            }
        });
        assertEquals("tok2", app.getSharedPreferences("FacebookPlugin", Context.MODE_PRIVATE)
                .getString("access_token", null));
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
