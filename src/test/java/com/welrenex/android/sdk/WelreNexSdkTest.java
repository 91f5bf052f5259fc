package com.welrenex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.WithLocalServer;
import com.seldedex.lockscreen.InstallTracker;
import com.welrenex.android.sdk.appwall.AppWallAd;
import com.welrenex.android.sdk.appwall.AppWallFragment;
import com.welrenex.android.sdk.banner.BannerView;
import com.welrenex.android.sdk.devicereg.termsandconditions.TermsAndConditionsActivity;
import com.welrenex.android.sdk.interstitials.InterstitialAd;
import com.welrenex.android.sdk.system.activation.ScreenUtils;
import com.welrenex.android.sdk.system.event.AnalyticsTracker;
import com.welrenex.android.sdk.system.event.LogQueue;
import com.welrenex.android.sdk.system.network.ApiClient;
import com.welrenex.android.sdk.system.network.HttpClientFactory;
import com.welrenex.android.sdk.system.service.WelreNexService;
import com.welrenex.android.sdk.system.webview.CookieSyncWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WelreNexSdkTest extends WithLocalServer {

    Application app;
    WelreNexService service;
    int startId = 1;
    final List<Intent> otherServices = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        // The last test's work ends and the SDK starts afresh, as in a new process; what that work
        // sent meanwhile is forgotten.
        CoreTestSupport.resetSingletons();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // the app's start ran before the reset, where it may have met the last test's trackers
        app.onCreate();
        // One service instance is both the bound one and the one that gets the started intents,
        // as on a device.
        service = Robolectric.buildService(WelreNexService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WelreNexService.class),
                service.onBind(new Intent(app, WelreNexService.class)));
        WelreNexService.deviceInfo = null;
        server.pump = new Runnable() {
            public void run() {
                deliverStartedServices();
            }
        };
    }

    /** Forgets the SDK instance, as a new process start does. */
    static void newProcess() throws Exception {
        Field instance = WelreNexSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Hands the intents started for WelreNexService to the service, as the system does. */
    void deliverStartedServices() {
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && WelreNexService.class.getName().equals(intent.getComponent().getClassName())) {
                if (intent.getAction() != null) {
                    service.onStartCommand(intent, 0, startId++);
                }
            } else {
                otherServices.add(intent);
            }
        }
    }

    /** The SDK started and bound, its replies registered with the service. */
    WelreNexSdk startSdk() {
        WelreNexSdk sdk = WelreNexSdk.getInstance(app);
        deliverStartedServices();
        return sdk;
    }

    void startService(String action) {
        app.startService(new Intent(app, WelreNexService.class).setAction(action));
    }

    void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Waits, handing the started services over meanwhile, until the condition holds. */
    boolean await(Callable<Boolean> condition) throws Exception {
        return CoreTestSupport.await(() -> {
            deliverStartedServices();
            return condition.call();
        });
    }

    /** Waits until the log pixel requests sent so far have all reached the server. */
    boolean awaitSent() throws Exception {
        return await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().endsWith(".LogSender")));
    }

    /** The next activity started, waiting while the service works. */
    Intent awaitStartedActivity() throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    static View child(View parent, Class<?> type) {
        if (type.isInstance(parent)) {
            return parent;
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View found = child(((ViewGroup) parent).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startUpLogsTheInstallOnTheFirstLaunchAndTheLaunchOnEveryOne() throws Exception {
        WelreNexSdk.getInstance(app);
        LocalServer.Request install = server.awaitEvent("SDKInstall");
        assertNotNull(install);
        assertNotNull(server.awaitEvent("SDKLaunch"));
        assertEquals("AnchoSDK", install.query.get("anxa"));
        assertEquals("1", install.query.get("hostingApplicationId"));
        assertEquals(android.os.Build.MODEL, install.query.get("model"));

        newProcess();
        server.reset();
        WelreNexSdk.getInstance(app);
        assertNotNull(server.awaitEvent("SDKLaunch"));
        assertTrue(server.events("SDKInstall").isEmpty());
    }

    @Test
    public void analyticsEventsOfTheAppCarryDeviceAndSessionFields() throws Exception {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(app, "AndroidLockScreen");
        Map<String, String> session = new HashMap<String, String>();
        session.put("screen", "home");
        tracker.setSessionFields(session, "AndroidLockScreen");
        new InstallTracker(app).trackInstall("true");

        LocalServer.Request install = server.awaitEvent("ApplicationInstall");
        assertNotNull(install);
        assertEquals("true", install.query.get("isEnabled"));
        assertEquals(app.getString(com.seldedex.lockscreen.R.string.product_code), install.query.get("anxs"));
        assertEquals("home", install.query.get("screen"));
        assertEquals("AndroidLockScreen", install.query.get("anxa"));
        assertNotNull(install.query.get("sessionId"));
        assertNotNull(install.query.get("anxw"));
        assertTrue(install.query.containsKey("o"));
        // The advertising id from Play services.
        assertEquals(36, install.query.get("anxui").length());

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_medium=banner"));
        LocalServer.Request referrer = server.awaitEvent("InstallReferrerReceived");
        assertNotNull(referrer);
        assertEquals("store", referrer.query.get("refCampaignSource"));
        assertEquals("banner", referrer.query.get("refCampaignMedium"));
    }

    @Test
    public void queuedEventsGoOutTenAtATimeOnceOnline() throws Exception {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(app, "AndroidLockScreen");
        // The tracker's advertising id lookup ends first, so the events are queued and not held.
        assertTrue(await(() -> !(Boolean) ReflectionHelpers.getField(tracker, "fetchingAdId")));
        setOnline(false);
        for (int i = 0; i < 12; i++) {
            tracker.track(app, "Queued", null, "test", null);
        }
        assertTrue(awaitSent());
        assertTrue(server.events("Queued").isEmpty());

        setOnline(true);
        List<?> queue = ReflectionHelpers.getField(LogQueue.getInstance(), "queue");
        // the queue's lock keeps the other threads' events from sending more of it meanwhile; the
        // app's own events queued while offline may stand before the test's
        List<String> waiting;
        synchronized (queue) {
            waiting = queue.stream().map(Object::toString).collect(Collectors.toList());
            AnalyticsTracker.getInstance(app, "AndroidLockScreen");
            assertEquals(waiting.subList(10, waiting.size()), queue.stream().map(Object::toString).collect(Collectors.toList()));
        }
        long sentFirst = waiting.subList(0, 10).stream().filter(url -> url.contains("anxe=Queued")).count();
        assertEquals(sentFirst, awaitEvents("Queued", (int) sentFirst));
        AnalyticsTracker.getInstance(app, "AndroidLockScreen");
        assertEquals(12, awaitEvents("Queued", 12));
    }

    int awaitEvents(String eventName, int count) throws Exception {
        await(() -> server.events(eventName).size() >= count);
        return server.events(eventName).size();
    }

    @Test
    public void partnerEventsOfTheLockScreenReachTheLogPixel() throws Exception {
        startSdk();
        com.evririo.lockscreen.statistics.AnalyticsTracker.getInstance(app).trackOpenSlider("coupon-7");
        LocalServer.Request partner = server.awaitEvent("PartnerEvent", "partnerEventName", "Plugin actions");
        assertNotNull(partner);
        assertEquals("_clockscreen", partner.query.get("anxs"));
        assertEquals("coupon-7", new JSONObject(partner.query.get("partnerData")).getString("Additional"));

        WelreNexSdk.getInstance(app).logPartnerEvent("Long", new HashMap<String, String>(), "section-name-of-30-characters");
        assertNotNull(server.awaitEvent("PartnerEvent", "partnerEventName", "Long", "anxs", "section-name-of-30-c"));
    }

    @Test
    public void anActiveDeviceGetsTheLockScreenSetUpFromTheServersLists() throws Exception {
        server.answer("/sdk/eligibility", 200, "{eligibilityStatus:1, deviceId:77, adTypeAcceptedIds:[{type:{type:'lockscreen', id:9}}]}");
        server.answer("/sdk/lockscreen/settings", 200, "{lockScreenShortcuts:[{appName:'Mail', packageName:'com.example.mail', imageUrl:'" + LocalServer.BASE + "/mail.png', category:'Apps'}]}");
        startSdk();
        Lockscreen.getInstance().setEnabled(false);
        startService("ELIGIBILITY_CHECK");

        assertEquals(1, server.await("/sdk/lockscreen/background", 1).size());
        LocalServer.Request check = server.requests("/sdk/eligibility").get(0);
        assertEquals("1", check.query.get("applicationId"));
        assertEquals("YOUR_ACCESS_TOKEN", check.query.get("accessToken"));
        assertEquals("lockscreen", check.query.get("adTypeSupported"));
        assertEquals(77, app.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE).getInt("deviceId", -1));
        assertTrue(Lockscreen.getInstance().isEnabled());
        deliverStartedServices();
        Intent shortcut = otherServices.get(otherServices.size() - 1);
        assertEquals("com.example.mail", shortcut.getStringExtra("shortcut_package_1"));
        assertEquals("Apps", shortcut.getStringExtra("shortcut_category_1"));
    }

    @Test
    public void otherEligibilityAnswersSendTheFunnelStepOrOpenTheTerms() throws Exception {
        startSdk();
        server.answer("/sdk/eligibility", 200, "{eligibilityStatus:2}");
        startService("ELIGIBILITY_CHECK");
        assertNotNull(server.awaitEvent("UserActivationStep", "funnelStep", "INELIGIBLE", "remark", "Ineligible"));

        server.answer("/sdk/eligibility", 200, "{eligibilityStatus:4, userExperience:{terms:'3'}, adTypeAcceptedIds:[{type:{type:'lockscreen', id:9}}]}");
        startService("ELIGIBILITY_CHECK");
        assertNotNull(server.awaitEvent("UserActivationStep", "funnelStep", "ELIGIBLE", "campaignTypeID", "9"));
        Intent terms = awaitStartedActivity();
        assertEquals(TermsAndConditionsActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("3", terms.getStringExtra("termsVersion"));

        server.answer("/sdk/eligibility", 500, "");
        startService("ELIGIBILITY_CHECK");
        assertNotNull(server.awaitEvent("Error", "errorCode", "SdkException"));
    }

    TermsAndConditionsActivity openTerms() {
        ArrayList<Integer> types = new ArrayList<Integer>();
        types.add(9);
        Intent intent = new Intent(app, TermsAndConditionsActivity.class).putExtra("funnelId", "funnel-1")
                .putExtra("termsVersion", "3").putExtra("adTypesEligible", types);
        return Robolectric.buildActivity(TermsAndConditionsActivity.class, intent).setup().get();
    }

    /** Calls the page's JavaScript bridge "Android" as the terms page does. */
    static void callPage(Activity activity, String method) throws Exception {
        WebView webView = (WebView) child(activity.findViewById(android.R.id.content), WebView.class);
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        Method call = bridge.getClass().getMethod(method);
        call.setAccessible(true);
        call.invoke(bridge);
    }

    @Test
    public void termsScreenShowsThePageAndDecliningSendsTheSkippedSteps() throws Exception {
        startSdk();
        TermsAndConditionsActivity terms = openTerms();
        WebView webView = (WebView) child(terms.findViewById(android.R.id.content), WebView.class);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith(LocalServer.BASE + "/sdk/terms?sdkVersion=1.0&termsVersion=3&applicationId=1&userExperience=lockscreen"));
        assertNotNull(server.awaitEvent("UserActivationStep", "funnelStep", "EULA_REVIEW", "funnelId", "funnel-1"));

        callPage(terms, "declineTermsAndConditions");
        assertTrue(terms.isFinishing());
        assertNotNull(server.awaitEvent("UserActivationStep", "funnelStep", "EULA_DENY", "campaignTypeID", "9"));
        assertEquals("5", server.requests("/sdk/registration").get(0).query.get("status"));
        assertNotNull(server.awaitEvent("UserActivationStep", "remark", "Skipped", "campaignTypeID", "9"));
        assertFalse(app.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE).getBoolean("acceptedTermsAndConditions", true));
    }

    @Test
    public void acceptingTheTermsRegistersAndSetsUpTheLockScreen() throws Exception {
        startSdk();
        Lockscreen.getInstance().setEnabled(false);
        callPage(openTerms(), "acceptTermsAndConditions");
        assertNotNull(server.awaitEvent("UserActivationStep", "funnelStep", "EULA_ACCEPT", "campaignTypeID", "9"));
        assertEquals(1, server.await("/sdk/lockscreen/background", 1).size());
        assertEquals("1", server.requests("/sdk/registration").get(0).query.get("status"));
        assertTrue(Lockscreen.getInstance().isEnabled());
        assertTrue(app.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE).getBoolean("acceptedTermsAndConditions", false));
    }

    @Test
    public void registrationWithoutAKnownAdTypeStillReachesTheServer() throws Exception {
        startSdk();
        Intent intent = new Intent(app, TermsAndConditionsActivity.class).putExtra("funnelId", "funnel-2")
                .putExtra("adTypesEligible", new ArrayList<Integer>());
        callPage(Robolectric.buildActivity(TermsAndConditionsActivity.class, intent).setup().get(), "acceptTermsAndConditions");
        // Without a known ad type the template gets no status and no ad types.
        LocalServer.Request registration = server.await("/sdk/registration", 1).get(0);
        assertEquals("null", registration.query.get("status"));
        assertEquals("null", registration.query.get("adType"));
    }

    @Test
    public void screenDiagonalDividesEachSideByItsOwnDensity() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        metrics.widthPixels = 300;
        metrics.xdpi = 100;
        metrics.heightPixels = 800;
        metrics.ydpi = 200;
        assertEquals(5.0, ScreenUtils.getScreenDiagonalInches(app), 0.001);
        assertEquals("5.0", ScreenUtils.getScreenDiagonalFormatted(app));
    }

    @Test
    public void interstitialShowsWhenItsCountdownRunsOut() throws Exception {
        startSdk();
        server.answer("/sdk/adwall/frequency", 200, "{frequency:2}");
        PendingIntent next = PendingIntent.getBroadcast(app, 0, new Intent("com.example.NEXT"), PendingIntent.FLAG_IMMUTABLE);
        app.startService(new Intent(app, WelreNexService.class).setAction("INTERSTITIAL_AD")
                .putExtra("nextIntent", next).putExtra("appSection", "home"));
        Intent shown = awaitStartedActivity();
        assertEquals(InterstitialAd.class.getName(), shown.getComponent().getClassName());
        InterstitialAd ad = Robolectric.buildActivity(InterstitialAd.class, shown).setup().get();
        String page = shadowOf(ad.findViewById(android.R.id.content) == null ? null : (WebView) child(ad.findViewById(android.R.id.content), WebView.class)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(LocalServer.BASE + "/sdk/interstitial?applicationId=1&accessToken=YOUR_ACCESS_TOKEN"));
        assertTrue(page, page.endsWith("&appSection=home"));
        ad.onBackPressed();
        assertEquals("com.example.NEXT", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // The frequency of 2 leaves one launch to skip before the next ad.
        assertEquals(1, awaitCountdown(1));
        app.startService(new Intent(app, WelreNexService.class).setAction("INTERSTITIAL_AD").putExtra("appSection", "home"));
        assertEquals(0, awaitCountdown(0));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The ad is due again, but with a malformed frequency no ad starts, and the next intent goes
        // out.
        server.answer("/sdk/adwall/frequency", 200, "{frequency:'often'}");
        int sent = shadowOf(app).getBroadcastIntents().size();
        app.startService(new Intent(app, WelreNexService.class).setAction("INTERSTITIAL_AD")
                .putExtra("nextIntent", next).putExtra("appSection", "home"));
        await(() -> shadowOf(app).getBroadcastIntents().size() > sent);
        assertEquals("com.example.NEXT", shadowOf(app).getBroadcastIntents().get(sent).getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    int awaitCountdown(int expected) throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);
        await(() -> prefs.getInt("Ancho_FullScreen_Countdown", -1) == expected);
        return prefs.getInt("Ancho_FullScreen_Countdown", -1);
    }

    @Test
    public void appWallOpensTheServersPageOrSaysItIsNotAvailable() throws Exception {
        startSdk();
        server.answer("/sdk/appwall", 200, "{url:'" + LocalServer.BASE + "/wall.html'}");
        app.startService(new Intent(app, WelreNexService.class).setAction("APP_WALL").putExtra("appSection", "settings"));
        Intent shown = awaitStartedActivity();
        assertEquals(AppWallAd.class.getName(), shown.getComponent().getClassName());
        AppWallAd wall = Robolectric.buildActivity(AppWallAd.class, shown).setup().get();
        AppWallFragment fragment = (AppWallFragment) wall.getSupportFragmentManager().findFragmentByTag("app_wall_fragment");
        assertEquals(LocalServer.BASE + "/wall.html", shadowOf(fragment.getWebView()).getLastLoadedUrl());

        server.answer("/sdk/appwall", 404, "");
        app.startService(new Intent(app, WelreNexService.class).setAction("APP_WALL"));
        server.await("/sdk/appwall", 2);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This feature is not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appWallWithoutAUrlFetchesItAndShowsWhyItCannot() throws Exception {
        server.answer("/sdk/appwall", 404, "");
        AppWallAd wall = Robolectric.buildActivity(AppWallAd.class, new Intent(app, AppWallAd.class)).setup().get();
        AppWallFragment fragment = (AppWallFragment) wall.getSupportFragmentManager().findFragmentByTag("app_wall_fragment");
        server.await("/sdk/appwall", 1);
        TextView message = (TextView) child(fragment.getView(), TextView.class);
        CoreTestSupport.await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("This feature has\nbeen disabled", message.getText().toString());
    }

    @Test
    public void prefetchedAppWallReachesTheBoundSdk() throws Exception {
        WelreNexSdk sdk = startSdk();
        List<Integer> accepted = new ArrayList<Integer>();
        sdk.addCampaignStatusListener(new CampaignStatusListener() {
            public void onAccepted(int campaignId) {
                accepted.add(campaignId);
            }

            public void onDeclined(int campaignId) {
            }
        });
        server.answer("/sdk/appwall", 200, "{url:'" + LocalServer.BASE + "/wall.html'}", "Expires", "Thu, 1 Jan 2037 00:00:00 GMT");
        startService("PREFETCH_APP_WALL");
        server.await("/sdk/appwall", 1);
        await(() -> sdk.campaignUrl != null);
        assertEquals(LocalServer.BASE + "/wall.html", sdk.campaignUrl);
        assertNotNull(sdk.campaignExpiry);
        assertEquals(1, accepted.size());
    }

    @Test
    @Config(qualifiers = "w300dp-h600dp-xhdpi")
    public void bannerLoadsItsAdWhenShownAndDropsItOnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = new BannerView(activity);
        banner.loadBannerAd("a-section-name-longer-than-twenty");
        activity.setContentView(banner);
        // Robolectric leaves the window's visibility GONE; the system reports it visible on screen.
        banner.dispatchWindowVisibilityChanged(View.VISIBLE);
        WebView webView = (WebView) banner.getChildAt(0);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith(LocalServer.BASE + "/sdk/banner?applicationId=1"));
        assertTrue(page, page.contains("&appSection=a-section-name-longe&width=300&height="));
        // The small banner is 300 x 50 dp, here at density 2.
        assertEquals(600, webView.getLayoutParams().width);
        assertEquals(100, webView.getLayoutParams().height);

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host not found", page);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void searchUrlCarriesTheQueryDeviceAndOCode() throws Exception {
        WelreNexSdk sdk = startSdk();
        assertTrue(sdk.getSearchUrl("cats", 1).startsWith("https://www1.search.ask.com/web?q=cats&uuid="));
        assertTrue(sdk.getSearchUrl("cats", 1).endsWith("&o=YOUR_PARTNER_CODE"));
        app.getSharedPreferences("o_code_override", Context.MODE_PRIVATE).edit().putString("o_code", "ABC").commit();
        assertTrue(sdk.getSearchUrl("cats", 1).endsWith("&o=ABC"));
        String api = sdk.getSearchUrl("dogs", 0);
        assertTrue(api, api.startsWith("https://api.lockscreen-search.example/lockscreen/search?q=dogs&access_token=YOUR_ACCESS_TOKEN&brand="));
        assertNull(sdk.getSearchUrl("dogs", 5));
    }

    @Test
    public void cookiesOfTheSdkServerAreSharedWithTheWebViewsAndTheAppDrawer() throws Exception {
        server.answer("/sdk/login", 200, "{}", "Set-Cookie", "sid=abc123; Path=/");
        assertEquals(200, new ApiClient(app).get(LocalServer.BASE + "/sdk/login").getStatusCode());

        HttpGet appRequest = new HttpGet(LocalServer.BASE + "/apps/list");
        com.evririo.lockscreen.plugins.app.HttpClientFactory.createClient(appRequest, app).execute(appRequest);
        List<String> cookies = server.requests("/apps/list").get(0).headers.get("Cookie");
        assertTrue(String.valueOf(cookies), cookies != null && cookies.get(0).contains("sid=abc123"));

        CookieSyncWebView.syncCookies(app, LocalServer.BASE + "/sdk/terms");
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie("127.0.0.1")),
                String.valueOf(CookieManager.getInstance().getCookie("127.0.0.1")).contains("sid=abc123"));
        assertEquals(1, HttpClientFactory.getCookieStore(app).getCookies().size());
    }
}
