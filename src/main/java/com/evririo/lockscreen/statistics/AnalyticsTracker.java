/*
 * Fans user-interaction events from the lock screen out to up to three sinks: Google Analytics
 * through a Tracker, the local EventStatistics store, and the WelreNexSdk partner log. Callers get
 * the one instance from getInstance. Each public report or track method maps its arguments to a
 * fixed category, action and label and passes them to track or trackWithOptions, whose flags pick
 * the sinks. The local store also depends on EventStatistics.getReportAllowed, which this class
 * only reads. Most public methods are synchronized on the single instance, so events from
 * different threads are passed on one at a time.
 */
package com.evririo.lockscreen.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.utils.AppUtils;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.welrenex.android.sdk.WelreNexSdk;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends usage events to Google Analytics, to the local event statistics and to Welrenex.
 */
public class AnalyticsTracker {

    public interface Listener {
        void onComplete();
    }

    /**
     * Volatile so that the unsynchronized read in getInstance sees a fully constructed tracker.
     */
    private static volatile AnalyticsTracker instance;

    /**
     * These strings are the action names, plus a few label values (RECENT, set, automatic), that
     * go verbatim into the reported events, so changing a value changes the reported text.
     */
    private final String openRssArticle = "Open RSS article";
    private final String screenTurnedOn = "Screen Turned ON";
    private final String connectionFailed = "Connection Failed";
    private final String processResponseFailed = "Process Response Failed";
    private final String lockscreenShown = "lockscreen shown";
    private final String installedApplication = "installed application";
    private final String setPluginActive = "set plugin as active";
	private final String setPluginInactive = "set plugin as inactive";
    private final String installedPlugin = "installed plugin";
    private final String uninstallPlugin = "uninstall plugin";
    private final String installedTheme = "installed theme";
    private final String uninstalledTheme = "uninstalled theme";
    private final String setCurrentTheme = "set current theme";
    private final String upgrading = "upgrading";
    private final String openLeftSliderToRing = "open from left slider to ring";
    private final String openRingToLeftSlider = "open from ring to left slider";
    private final String openRightSliderToRing = "open from right slider to ring";
    private final String openRingToRightSlider = "open from ring to right slider";
    private final String openContacts = "Open contacts";
    private final String openMyApps = "Open my apps";
    private final String openCameraApps = "Open camera apps";
    private final String openRecentApps = "Open recent apps";
    private final String dragPlugin = "drag plugin";
    private final String mobileCoupons = "mobile coupons";
    private final String dragCoupon = "Drag coupon";
    private final String soundChange = "sound change";
    private final String openSlider = "Open Slider";
    private final String closeSlider = "Close Slider";
    private final String clickSlider = "Click Slider";
    private final String rateUs = "rate us";
    private final String shareFromSettings = "Share from settings";
    private final String shareFromLockscreen = "Share from lockscreen";
    private final String showShareDialog = "Show share dialog";
    private final String showShareSettingsChange = "Show share settings change";
    private final String showSettingsIconChange = "Show settings icon settings change";
    private final String showMuteSettingsChange = "Show mute settings change";
    private final String reportBug = "Report bug";
    private final String suggestNewFeature = "Suggest new Feature";
    private final String RECENT = "Recent";
    private final String cameraShortcuts = "camera shortcuts";
    private final String myAppsShortcuts = "my apps shortcuts";
    private final String contactsShortcuts = "contacts shortcuts";
    private final String SHORTCUT = "shortcut";
    private final String automatic = "automatic";
    private final String set = "set";
    private final String revert = "revert";
    private final String settingFromLockScreen = "setting from lock screen";
    private final String launchRssItem = "launch RSS item";
    private final String rssFeedEnabled = "RSS feed enabled";
    private final String rssFeedDisabled = "RSS feed disabled";
    private final String setPluginActiveByConfiguration = "set plugin as active by configuration";
    private final String setPluginInactiveByConfiguration = "set plugin as inactive by configuration";
    private final String fullScreen = "full screen";
    private final String roaming = "roaming";
    private final String keyFeedback = "key feedback";
    private final String keySwitchDirection = "key switch direction";
    private final String hints = "Hints";
    private final String dismissed = "dismissed";
    /**
     * The context from the first getInstance call, kept for the singleton's lifetime and used for
     * resource and package lookups.
     */
    private Context mContext;
    /**
     * Bound to the tracking id from lib_ga_trackingId; Google Analytics hits go through it from
     * trackWithOptions and dispatchTracker.
     */
    private Tracker gaTracker;

    private WelreNexSdk welrenexSdk;

    /**
     * Fetched once in the constructor, so this is the EventStatistics instance that existed, or
     * was created, at that moment.
     */
    private final EventStatistics statsManager;

    private AnalyticsTracker(Context context) {
        mContext = context;

        welrenexSdk = WelreNexSdk.getInstance(mContext);

        GoogleAnalytics tracker = GoogleAnalytics.getInstance(mContext);
        // The log level string resource is upper-cased with Locale.US and must match a
        // Logger.LogLevel constant name; otherwise valueOf throws and no tracker is created.
        tracker.getLogger().setLogLevel(Logger.LogLevel.valueOf(mContext.getString(R.string.lib_ga_logLevel).toUpperCase(Locale.US)));
        gaTracker = tracker.getTracker(mContext.getString(R.string.lib_ga_trackingId));
        GAServiceManager.getInstance().setLocalDispatchPeriod(mContext.getResources().getInteger(R.integer.lib_ga_dispatchPeriod));
        // The local store is initialized with the application context only if nothing has
        // initialized it yet; otherwise the existing instance and its context are kept.
        if (EventStatistics.getInstance() == null){
            EventStatistics.init(mContext.getApplicationContext());
        }
        statsManager = EventStatistics.getInstance();
    }

    /**
     * track never sends to Welrenex; use trackWithOptions for that.
     */
    private void track(final String category, final String action, final String label, final boolean trackMyStats, final boolean trackGoogleStats){
        trackWithOptions(category, action, label, trackMyStats, trackGoogleStats, false);
    }

    /**
     * Each flag controls one sink on its own. For example, (true, false, true) stores locally when
     * allowed and logs to Welrenex, but sends nothing to Google Analytics.
     */
    private void trackWithOptions(final String category, final String action, final String label, final boolean trackMyStats, final boolean trackGoogleStats,
                                  final boolean useWelrenex){
        if (trackGoogleStats) {
            gaTracker.send(MapBuilder.createEvent(category, action, label, null).build());
        }

        // Even with trackMyStats set, nothing is stored locally while getReportAllowed is false.
        if (trackMyStats && statsManager.getReportAllowed()) {
            statsManager.addEvent(category, action, label);
        }

        if (useWelrenex) {
            sendWelrenexEvent(category, action, label);
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both constructing it. Later callers' contexts are
     * ignored.
     */
    public static AnalyticsTracker getInstance(final Context context) {
        if (instance == null) {
            synchronized(AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(context);
                }
            }
        }

        return instance;
    }

    /**
     * Builds a two-entry map with the action under "Action" and the label under "Additional", then
     * logs it under the category with the "_clockscreen" argument.
     */
    private void sendWelrenexEvent(String category, String action, String additional) {
        Map<String, String> event = new HashMap<String, String>(2);
        event.put("Action", action);
        event.put("Additional", additional);

        // The logging call sits inside an assert, so it only runs when assertions are enabled.
        assert AppUtils.logCaller("category=[%s] event=[%s] additional=[%s]", category, action, additional);

        welrenexSdk.logPartnerEvent(category, event, "_clockscreen");
    }


    /* ---------------- Here is a tracking events ---------------- */

    // Application setting:
    public synchronized void reportMuteSliderChanged(final boolean isEnable) {
        track("Application setting", showMuteSettingsChange, isEnable ? "On" : "Off", true, false);
    }

    // Advanced setting:
    public synchronized void reportFullScreenChanged(boolean isChecked) {
        // The Advanced setting toggles here send "Enable" or "Disable" as the label and go only to
        // the local store.
        track("Advanced setting", fullScreen, isChecked ? "Enable" : "Disable", true,
                false);
    }

    public synchronized void reportRoamingChanged(boolean isChecked) {
        track("Advanced setting", roaming, isChecked ? "Enable" : "Disable", true,
                false);
    }

    public synchronized void reportVibrationChanged(boolean isChecked) {
        track("Advanced setting", keyFeedback, isChecked ? "Enable" : "Disable", true,
                false);
    }

    public synchronized void reportSwitchDirectionChanged(boolean isChecked) {
        track("Advanced setting", keySwitchDirection, isChecked ? "Enable" : "Disable",
                true, false);
    }

    public synchronized void reportHintsChanged(boolean isChecked) {
        track("Advanced setting", hints, isChecked ? "Enable" : "Disable", true, false);
    }

    public synchronized void reportUserBackgroundSelected(final boolean isSet) {
        // The action is "set" or "revert" with an empty label, and the event also goes to
        // Welrenex.
        trackWithOptions("Personal background setting", isSet ? set : revert, "",
                true, false, true);
    }

    public synchronized void reportPasswordChanged(final boolean isOn) {
        // Shares the action "Security" with reportSetPasswordClicked; the two are told apart only
        // by their labels.
        track("Advanced setting", "Security", isOn ? "On" : "Off", true, false);
    }

    // Date/Time widgets:
    public void reportDateWidgetChanged(final boolean isOn) {
        // Not synchronized itself; the lock is taken inside trackWidget.
        trackWidget("Date Widget", isOn);
    }

    public void reportClockWidgetChanged(final boolean isOn) {
        trackWidget("Clock Widget", isOn);
    }

    public void reportBatteryMeterChanged(final boolean isOn) {
        trackWidget("Battery Meter Widget", isOn);
    }

    // Application Setting -> Home button setting:
    public synchronized void reportLauncherChanged(final boolean isOn) {
        // The state is embedded in the label, e.g. "Home button wizard: On".
        track("Application setting", "Home button setting", "Home button wizard: "
                + (isOn ? "On" : "Off"), true, false);
    }

    // Application Setting -> RSS setting N
    public synchronized void trackRssSetting(final int num) {
        // The number becomes part of the action, so num 2 gives the action "RSS setting 2".
        track("Application setting", "RSS setting " + num, "Open settings", true,
                false);
    }

    // Application Setting ->> Shortcuts Setting
    public synchronized void trackShortcutSetting(final PanelCategory category, final boolean isRecent) {
        // Here the chosen string is the action, and isRecent picks the label. For example, Camera
        // with isRecent false gives action "camera shortcuts" and label "set". Contact returns
        // before any event is sent.
        String label = null;
        switch (category) {
        case Apps:
            label = RECENT;
            break;
        case Camera:
            label = cameraShortcuts;
            break;
        case Text:
            label = myAppsShortcuts;
            break;
        case Contact:
            return;
        }
        track("Application setting", label, isRecent ? RECENT : set, true, false);
    }

    // Plugin Action -> RSS Feed
    public synchronized void trackRssFeed(final boolean isEnabled, final String name) {
        track("Plugin actions", isEnabled ? rssFeedEnabled : rssFeedDisabled, name, true,
                false);
    }

    // Unlock Action
    public synchronized void trackUnlockSlider(final boolean isFromRing, final boolean isLeft) {
        // Four cases: from the ring to the left or right slider, or from the left or right slider
        // to the ring. The event also goes to Welrenex.
        final String label = isFromRing ? (isLeft ? openRingToLeftSlider : openRingToRightSlider)
                : (isLeft ? openLeftSliderToRing : openRightSliderToRing);
        trackWithOptions("Unlock actions", label, "", true, false, true);
    }

    // Installed Apps
    public synchronized void trackInstalledApp(final String name) {
        track("Installed Apps", name, "", false, false);

    }

    // Recent Apps
    public synchronized void trackRecentApp(final String name) {
        track("Recent Apps", name, "", false, false);
    }

    // Application settings
    public synchronized void trackConnectionFailed(final String msg) {
        // Stored locally only.
        track("Application setting", connectionFailed, msg, true, false);
    }

    public synchronized void trackProcessResponseFailed(final String msg) {
        // Unlike a connection failure, this event also goes to Google Analytics.
        track("Application setting", processResponseFailed, msg, true, true);
    }

    public synchronized void trackRateUs(final String choice) {
        track("Application setting", rateUs, choice, true, false);
    }

    public synchronized void trackShortcutSet(final String label) {
        // The label is prefixed, so "Camera" becomes "set: Camera".
        track("Application setting", SHORTCUT, "set: " + label, true, false);
    }

    public synchronized void trackSetCurrentTheme(final String theme) {
        // Among the theme events, only setting the current theme is also sent to Welrenex.
        trackWithOptions("Themes actions", setCurrentTheme, theme, true, false,
                true);
    }

    // Installed theme
    public synchronized void trackInstalledTheme(final String theme) {
        track("Themes actions", installedTheme, theme, true, false);
    }

    // Uninstalled theme
    public synchronized void trackUninstalledTheme(final String theme) {
        track("Themes actions", uninstalledTheme, theme, true, false);
    }

    // Uninstall plugin
    public synchronized void trackUninstallPlugin(final String name) {
        track("Plugin actions", uninstallPlugin, name, true, false);
    }

    public synchronized void trackOpenContacts(final String shortcut) {
        // Each open is stored locally and also reported to Welrenex through trackUnlockShortcut.
        // The nested synchronized call re-enters the same monitor.
        track("Unlock actions", openContacts, shortcut, true, false);
        trackUnlockShortcut(openContacts, shortcut);
    }

    public synchronized void trackOpenMyApps(final String shortcut) {
        track("Unlock actions", openMyApps, shortcut, true, false);
        trackUnlockShortcut(openMyApps, shortcut);
    }

    public synchronized void trackOpenCameraApps(final String shortcut) {
        track("Unlock actions", openCameraApps, shortcut, true, false);
        trackUnlockShortcut(openCameraApps, shortcut);
    }

    public synchronized void trackOpenRecentApps(final String shortcut) {
        track("Unlock actions", openRecentApps, shortcut, true, false);
        trackUnlockShortcut(openRecentApps, shortcut);
    }

    public synchronized void trackDragCoupon(final String nameOfPluginDataManager) {
        track("Plugin actions", dragCoupon, nameOfPluginDataManager, true, false);
    }

    public synchronized void trackOpenSlider(final String couponId) {
        // Opening the slider also goes to Welrenex, while closing and clicking it stay local.
        trackWithOptions("Plugin actions", openSlider, couponId, true, false, true);
    }

    public synchronized void reportSliderClick(final String componentName) {
        track("Plugin actions", clickSlider, componentName, true, false);
    }

    public synchronized void trackCloseSlider(final String couponId) {
        track("Plugin actions", closeSlider, couponId, true, false);
    }

    public synchronized void trackSearch(final String search) {
        // The search text is the label, and the event is also sent to Welrenex.
        trackWithOptions ("Plugin actions", "Search", search, true, false, true);
    }

    public synchronized void trackWidgetAction(final String component) {
        track("Plugin actions", "Widget Action", component, true, false);
        // "SearchOpened" goes to Welrenex with an empty label whatever the local report
        // permission.
        sendWelrenexEvent("Plugin actions", "SearchOpened", "");
    }

    public synchronized void trackPluginImpression(final String component) {
        track("Plugin actions", "Plugin impression", component, true, false);
    }

    public synchronized void trackFeedImpression(final String component) {
        track("Plugin actions", "Feed impression", component, true, false);
    }

    public synchronized void trackWidgetColor(final String color) {
        track("Date/Time Widgets", "Widgets Color", color, true, false);
    }

    public synchronized void trackWidgetSizes(final String size) {
        track("Date/Time Widgets", "Widgets Sizes", size, true, false);
    }

    public synchronized void trackLaunchRssItem(String name) {
        // The name is wrapped in double quotes in the label, so News is recorded with quote marks
        // around it.
        track("Plugin actions", launchRssItem, "\"" + name + "\"", true, false);
    }

    public synchronized void trackPluginActive(final String name, final boolean isActive) {
        track("Plugin actions", isActive ? setPluginActive : setPluginInactive, name, true, false);
    }

    public synchronized void trackShortcutCount(final PanelCategory category, final int count) {
        String shortcut = null;
        switch (category) {
        case Apps:
            shortcut = RECENT;
            break;
        case Contact:
            return;
        case Text:
            shortcut = myAppsShortcuts;
            break;
        case Camera:
            shortcut = cameraShortcuts;
            break;
        }
        // Uses the same category mapping as trackShortcutSetting, with the count in decimal as the
        // label. For example, Text with 5 gives action "my apps shortcuts" and label "5".
        track("Application setting", shortcut, count + "", true, false);
    }

	public synchronized void trackPluginActiveByConfiguration(final String name, final boolean isActive) {
        track("Application setting", isActive ? setPluginActiveByConfiguration
                : setPluginInactiveByConfiguration, name, true, false);
    }

    public synchronized void trackWidget(final String widgetName, final boolean isOn) {
        track("Date/Time Widgets", widgetName, isOn ? "On" : "Off", true, false);
    }

    public void trackActivity(Activity activity) {
    }

    public synchronized void trackUpgrade(String fromVersion, String toVersion) {
        // The label joins the two versions with " > ", so A and B give "A > B".
        track("Application setting", upgrading, fromVersion + " > " + toVersion, true,
                false);
    }

    public synchronized void trackShortcutsSettingOpened() {
        track("Application setting", "Shortcuts setting", "Open settings", true,
                false);
    }

    public synchronized void reportAdvancedSettingsClicked() {
        track("Application setting", "Advanced setting", "Open settings", true, false);
    }

    public synchronized void dispatchTracker() {
        // Sends a Google Analytics app-view hit rather than an event, and records nothing locally
        // or with Welrenex.
        gaTracker.send(MapBuilder.createAppView().build());
    }

    public synchronized void trackEmpty() {}

    public synchronized void trackSoundChange() {
        trackWithOptions("Sound action", soundChange, "", true, false, true);
    }

    public synchronized void trackInstalledApplication() {
        try {
            // The label is this package's versionName. If the package manager cannot find the
            // package, the same event goes to both sinks with the label "unknown".
            track("Application setting", installedApplication, mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionName, true, true);
        } catch (PackageManager.NameNotFoundException e) {
            track("Application setting", installedApplication, "unknown", true, true);
            e.printStackTrace();

        }
    }

    public synchronized void trackLockscreenShown() {
        // Goes only to the local store, since the Google Analytics and Welrenex flags are both
        // false.
        trackWithOptions("Lock screen view", lockscreenShown, "", true, false, false);
    }

    public synchronized void trackContactsShortcutAuto() {
        // The contacts shortcut event carries label "automatic" here and "set" in
        // trackContactsShortcutSet.
        track("Application setting", contactsShortcuts, automatic, true, false);
    }

    public synchronized void trackContactsShortcutSet() {
        track("Application setting", contactsShortcuts, set, true, false);
    }

    public synchronized void trackSettingFromLockScreen() {
        trackWithOptions("Application setting", settingFromLockScreen, "", true, false, true);
    }

    public synchronized void reportPasswordClicked() {
        track("Advanced setting", "Click Security Menu", "", true, false);
    }

    public synchronized void reportSetPasswordClicked() {
        track("Advanced setting", "Security", "Native Security Settings", true, false);
    }

    public void trackFirstTap() {
        // The label comes out as "Search:", because the second format argument is empty.
        // "SearchFocused" is also reported to Welrenex.
        track("Plugin actions", "First Tap", String.format("%s:%s", "Search", ""), true, true);
        sendWelrenexEvent("Plugin actions", "SearchFocused", "");
    }

    public synchronized void trackScreenOn() {
        // Each screen-on is stored locally and also sent to Welrenex.
        trackWithOptions("Lockscreen actions", screenTurnedOn, "", true, false, true);
    }

    public synchronized void trackThemeSettingOpened() {
        track("Application setting", "Theme setting", "Open settings", true, false);
    }

    public synchronized void trackThemeLoadMore() {
        track("Application setting", "Theme setting", "Load more", true, false);
    }

    public synchronized void reportBackgroundPickerClicked() {
        track("Application setting", "Personal background setting", "Open settings", true,
                false);
    }

    public synchronized void reportWidgetsSetupClicked() {
        track("Application setting", "Date/Time Widgets", "Open settings", true, false);
    }

    public synchronized void reportHomeButtonSettingsClicked() {
        track("Application setting", "Home button setting", "Open settings", true, false);
    }

    public synchronized void reportLauncherSettingsClicked() {
        track("Application setting", "Home button setting", "Set launcher after unlock",
                true, false);
    }

    public synchronized void trackPluginSettingOpened() {
        track("Application setting", "Plugin setting", "Open settings", true, false);
    }

    /**
     * where must be non-null, because equalsIgnoreCase is called on it. "1st level", in any letter
     * case, is reported as a hub unlock with an empty label; any other value is reported as a
     * shortcut unlock with where as the label.
     */
    public synchronized void trackUnlockShortcut(String what, String where){
        if (where.equalsIgnoreCase("1st level")){
            sendWelrenexEvent("Hub Unlock actions", what, "");
        } else {
            sendWelrenexEvent("Shortcut Unlock actions", what, where);
        }
    }

    public synchronized void trackEnableState(boolean check){
        // The state is the action itself, with an empty label, and goes both to the local store
        // and to Google Analytics.
        track("Application setting", check ? "Enable" : "Disable", "", true,
                true);
    }
}
