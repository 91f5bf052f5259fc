package com.brilerex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brilerex.plugin.network.NetworkChecker;
import com.brilerex.plugin.urls.NetworkUtils;
import com.brilerex.plugin.urls.PluginPrefKeys;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.lib.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainWebViewActivityTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The deal browser is opened from the lock screen, which is running.
        Lockscreen.init(app);
        NetworkChecker.resetLastCheck(-1L, app);
    }

    /** The intent the coupon drawer's DealClickListener sends for a deal. */
    Intent dealIntent(String landingUrl) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl)).setClass(app, MainWebViewActivity.class)
                .putExtra(app.getString(R.string.msg_action_url_param_name), landingUrl);
    }

    static WebView webView(MainWebViewActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.main_web_view_layout)).getChildAt(0);
    }

    void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
    }

    @Test
    public void dealPageLoadsWithTheRequestParameters() {
        MainWebViewActivity activity = Robolectric.buildActivity(MainWebViewActivity.class,
                dealIntent("https://deals.example/deal/7?r=http://shop.example/item")).setup().get();
        String loaded = shadowOf(webView(activity)).getLastLoadedUrl();
        // Only the scheme is replaced; the host, path and the URL in the query stay.
        assertTrue(loaded, loaded.startsWith("http://deals.example/deal/7?r=http://shop.example/item&"));
        assertEquals(java.util.Locale.getDefault().toString(), Uri.parse(loaded).getQueryParameter("locale"));
    }

    @Test
    public void offlineItShowsTheNoNetworkAlertWhoseSettingsButtonOpensTheConnectionSettings() {
        setOnline(false);
        MainWebViewActivity activity = Robolectric.buildActivity(MainWebViewActivity.class,
                dealIntent("http://deals.example/deal/8")).setup().get();
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ls_no_network_connection_title), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void menuRefreshesOpensTheDataSettingsAndTheExternalBrowserOnceThePageAllowsIt() throws Exception {
        MainWebViewActivity activity = Robolectric.buildActivity(MainWebViewActivity.class,
                dealIntent("http://deals.example/deal/9")).setup().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_openExternalBrowser).isVisible());

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataConnectionsSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra(app.getString(R.string.is_need_to_remove_prefs_key), false));
        Robolectric.buildActivity(DataConnectionsSettingsActivity.class, settings).setup();

        // The page enables the item through its menuEnabler bridge.
        Object menuEnabler = shadowOf(webView(activity)).getJavascriptInterface("menuEnabler");
        java.lang.reflect.Method enable = menuEnabler.getClass().getMethod("enableMenu", String.class);
        enable.setAccessible(true);
        enable.invoke(menuEnabler, "http://shop.example/item");
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_openExternalBrowser).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_openExternalBrowser));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop.example/item", browser.getDataString());
    }

    @Test
    public void marketAndExternalLinksAreHandedOutAndTheBrowserCloses() {
        MainWebViewActivity market = Robolectric.buildActivity(MainWebViewActivity.class,
                dealIntent("market://details?id=com.example.shop")).setup().get();
        assertEquals("market://details?id=com.example.shop", shadowOf(market).getNextStartedActivity().getDataString());
        assertTrue(market.isFinishing());

        MainWebViewActivity page = Robolectric.buildActivity(MainWebViewActivity.class,
                dealIntent("http://deals.example/deal/10")).setup().get();
        WebView view = webView(page);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "externals://shop.example/item"));
        assertEquals("https://shop.example/item", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void theShutDownBroadcastClosesTheBrowser() {
        MainWebViewActivity activity = Robolectric.buildActivity(MainWebViewActivity.class,
                dealIntent("http://deals.example/deal/11")).setup().get();
        app.sendBroadcast(new Intent(app.getString(R.string.action_shut_down_web_activity)));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutADealUrlItOpensTheLaunchMessageOfTheContentServer() {
        app.getSharedPreferences("livescreen_prefs", Context.MODE_PRIVATE).edit()
                .putString("contentserverurl", "http://127.0.0.1:1/smartphone/").commit();
        ActivityController<MainWebViewActivity> controller = Robolectric.buildActivity(MainWebViewActivity.class,
                new Intent(app, MainWebViewActivity.class)).setup();
        String loaded = shadowOf(webView(controller.get())).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:1/smartphone/smartAPI?action=launchmessage&lang=en_US&version="));
    }

    @Test
    public void aNewContentUrlIsStoredAndStartsADataSync() {
        Intent changed = new Intent("action_config_changed").setPackage(app.getPackageName())
                .putExtra("contentserverurl", "http://127.0.0.1:1/content/");
        app.sendBroadcast(changed);
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1:1/content/",
                app.getSharedPreferences("livescreen_prefs", Context.MODE_PRIVATE).getString("contentserverurl", null));
        assertEquals(1, countDataSyncs());

        // The same url again changes nothing.
        app.sendBroadcast(changed);
        ShadowLooper.idleMainLooper();
        assertEquals(1, countDataSyncs());
    }

    int countDataSyncs() {
        int count = 0;
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if ("data_sync".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void networkCheckKeepsItsAnswerUntilTheLastCheckIsReset() {
        NetworkChecker checker = NetworkChecker.getInstance();
        assertTrue(checker.isNetworkAvailable(app));
        setOnline(false);
        assertFalse(checker.isConnected(app));
        assertTrue(checker.isNetworkAvailable(app));
        NetworkChecker.resetLastCheck(-1L, app);
        assertFalse(checker.isNetworkAvailable(app));
    }

    @Test
    public void commonParametersCarryTheLanguageVersionAndImei() {
        String url = NetworkUtils.appendCommonParams(app, "http://127.0.0.1:1/smartphone/smartAPI?", "android3.1");
        assertEquals("http://127.0.0.1:1/smartphone/smartAPI?lang=en_US&version=3.1&imei=" + NetworkUtils.getImei(app), url);
        assertTrue(PluginPrefKeys.isNullOrEmpty(null));
        assertTrue(PluginPrefKeys.isNullOrEmpty(""));
        assertFalse(PluginPrefKeys.isNullOrEmpty(" "));
    }
}
