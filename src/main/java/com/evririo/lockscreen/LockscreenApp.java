/*
 * Acts as the process-wide singleton that sets up the lock screen when the application starts and
 * then switches it on or off at runtime. The constructor registers the instance, and onCreate must
 * run next: it sets up crash reporting, caches, themes and the plugin list, and creates
 * pluginUpdateHandler, which every scheduling method uses. The handler drives periodic refreshes
 * of the Facebook, Twitter, Flickr and App plugins, and each handled message queues the next one.
 * setLockerEnabled starts or stops ManagerService, the connection listener, the refresh cycle and
 * each plugin together. Static helpers compare the system lock state with lockPatternEnabled and
 * restart ManagerService when needed.
 */
package com.evririo.lockscreen;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.evririo.lockscreen.location.LockscreenCache;
import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.customization.CustomizationService;
import com.evririo.lockscreen.launcher.LauncherUtils;
import com.evririo.lockscreen.launcher.Launcher;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginCustomizer;
import com.evririo.lockscreen.plugins.PluginUpdate;
import com.evririo.lockscreen.plugins.PluginUpdateListener;
import com.evririo.lockscreen.plugins.app.AppPlugin;
import com.evririo.lockscreen.plugins.coupon.CouponsPlugin;
import com.evririo.lockscreen.plugins.facebook.FacebookPlugin;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.plugins.flickr.FlickrPlugin;
import com.evririo.lockscreen.plugins.gallery.PersonalGalleryPlugin;
import com.evririo.lockscreen.plugins.music.MusicPlugin;
import com.evririo.lockscreen.plugins.rss.RSSPlugin;
import com.evririo.lockscreen.plugins.rss.SettingsActivity;
import com.evririo.lockscreen.plugins.twitter.TwitterPlugin;
import com.evririo.lockscreen.plugins.weather.WeatherPlugin;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.settings.ShortcutFactory;
import com.evririo.lockscreen.statistics.EventStatistics;
import com.evririo.lockscreen.theme.Theme;
import com.evririo.lockscreen.theme.ThemeInfo;
import com.evririo.lockscreen.theme.ThemeManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ErrorReporter;
import org.acra.sender.HttpSender;

/**
 * Represents application context
 */
public class LockscreenApp implements SharedPreferences.OnSharedPreferenceChangeListener, CustomizationManager.CustomizationListener {

	/**
	 * Assigned only by the constructor; getInstance throws until then, so static callers such as
	 * the broadcast receivers depend on the application having built this object first.
	 */
	private static LockscreenApp instance = null;
	Application mApplicationContext = null;

	/** contains all plugins */
	private final List<ILockScreenPlugin> plugins = new ArrayList<ILockScreenPlugin>();
	private ConnectionStateListener lockReceiverManager;
	private static LockscreenCache lockscreenCache;

	/**
	 * These are the "what" codes of the messages handled by PluginUpdateHandler. They are
	 * generated resource ids, so no two of them are equal.
	 */
	static final int facebookRefreshMessage = R.id.message_refresh_plugin;
	static final int rssRefreshMessage = R.id.message_refresh_rss;
	static final int twitterRefreshMessage = R.id.message_refresh_twitter;
	static final int flickrRefreshMessage = R.id.message_refresh_flickr;
	static final int appRefreshMessage = R.id.message_refresh_app;
	/**
	 * Holds the last known result of isLockPatternEnabled. onCreate sets it, and updateLockState
	 * flips it when the live check disagrees. It is static so the static helpers can reach it
	 * without an instance.
	 */
	public static boolean lockPatternEnabled = false;


	private RSSPlugin rssPlugin;
	private ILockScreenPlugin yahooRssPlugin;
	private ILockScreenPlugin omgRssPlugin;
	private ILockScreenPlugin couponsPlugin;
	private ILockScreenPlugin weatherPlugin;
	private MusicPlugin musicPlugin;
	/**
	 * The Facebook, Twitter and Flickr fields stay null when their constructor throws
	 * NoClassDefFoundError in onCreate, so each use of them checks for null first.
	 */
	private FacebookPlugin facebookPlugin;
	private TwitterPlugin twitterPlugin;
	private FlickrPlugin flickrPlugin;
	private ILockScreenPlugin personalGalleryPlugin;
	private AppPlugin appPlugin;
	private PersonalImagesPrefsListener personalImagesListener;

	/**
	 * Flag in the default preferences, set once by trackInstallation. Until it is set,
	 * syncConfiguration also posts a ConnectionTriggerTask.
	 */
	private final String installedKey = "Installed";

	static SharedPreferences sharedPrefs = null;


	/**
	 * Created in onCreate with the no-argument Handler constructor, so it runs on the looper of
	 * the thread that called onCreate. The schedule and cancel methods dereference it and must not
	 * run before onCreate.
	 */
	PluginUpdateHandler pluginUpdateHandler;

	/**
	 * Stops and then starts ManagerService. Before the stop, the running instance, if any, is told
	 * to re-enable the keyguard on destroy exactly when native security is on. After the start,
	 * the instance that getInstance then returns gets the opposite value.
	 */
	static public void restartService(Context context) {

		//stop and start the locker service, passing the native security setting to the running service
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean secureModeEnabled = prefs.getBoolean(context
				.getString(R.string.setting_use_native_security_key), false);

		if(ManagerService.getInstance() != null)
			ManagerService.getInstance().setReenableKeyguardOnDestroy(secureModeEnabled);

		context.stopService(new Intent(context, ManagerService.class));
		context.startService(new Intent(context, ManagerService.class));

		if(ManagerService.getInstance() != null)
			ManagerService.getInstance().setReenableKeyguardOnDestroy(!secureModeEnabled);
	}
	
	// record the date of first installation and open 
	private void recordFirstOpenDate(SharedPreferences prefs) {
		long firstApplicationOpenDate = prefs.getLong(mApplicationContext.getString(R.string.first_application_open_date_key), 0);
		// A value of 0 means no date has been stored yet. The first call stores the current time,
		// and later calls leave it unchanged.
		if (firstApplicationOpenDate == 0) {
			firstApplicationOpenDate = System.currentTimeMillis();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(mApplicationContext.getString(R.string.first_application_open_date_key), firstApplicationOpenDate);
			editor.commit();
		}
	}

	/**
	 * Synchronize the configuration lists with the current state.
	 *
	 * @param start <code>true</code> if we should start or <code>false</code> if should stop the synchronization.
	 * @param triggerNetworkLookup passed to the service as the reset connection flag.
	 * @param actionRef a free text informing and specifying what is the trigger for this procedure for monitoring and analyzing procedures.
	 */
	private void syncConfiguration(boolean start, boolean triggerNetworkLookup, String actionRef) {
		// The same service handles both actions, and "action_conf_sync" or
		// "action_cancel_conf_sync" tells it which one to run.
		Intent intent = new Intent(mApplicationContext, CustomizationService.class);
		intent.setAction(start ? "action_conf_sync" : "action_cancel_conf_sync");
		intent.putExtra("reset_connection", triggerNetworkLookup);
		intent.putExtra("connection_trigger", actionRef);
		mApplicationContext.startService(intent);

		// Before the first installation is tracked, post a follow-up task after 10 seconds
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		// This only happens when starting and before the installed flag is set. onCreate calls
		// syncConfiguration before trackInstallation, so on the first launch the follow-up task is
		// posted 10 * 1000 ms = 10 s later.
		if (start && !pref.getBoolean(installedKey, false))
			pluginUpdateHandler.postDelayed(new ConnectionTriggerTask(this, intent), 10 * 1000);
	}

	/**
	 * checks whether any type of password/pattern-based lock is enabled
	 *
	 * @param context the context
	 * @param ignorePukUnlock <code>true</code> to skip the PUK unlock screen check
	 * @return <code>true</code> if a lock is enabled
	 */

	public static boolean isLockPatternEnabled(Context context, boolean ignorePukUnlock)
	{
		// Each check is ORed into result, so any one positive check makes the answer true. A
		// failing check only logs and keeps what the earlier checks found.
		boolean result = false;

		// check PATTERN

		ContentResolver contentResolver = context.getContentResolver();
		// Look for lock pattern
		try {
			// A missing setting throws SettingNotFoundException. That is logged, and result stays
			// false at this point.
			result |= (Settings.Secure.getInt(contentResolver,
					"lock_pattern_autolock") != 0);
		} catch (Settings.SettingNotFoundException snfe) {
			Log.w("Application", "no such setting: LOCK_PATTERN_ENABLED", snfe);
		}

		// check the rest with reflection
		try {
			// This reflects into a platform-internal class. A missing class, method or matching
			// constructor throws, and the catch below keeps the result from the settings check.
			Class<?> lockPatternUtilsClass = Class
					.forName("com.android.internal.widget.LockPatternUtils");

			// get method
			Method isLockPasswordEnabledMethod = lockPatternUtilsClass
					.getMethod("isLockPasswordEnabled");

			Constructor<?>[] constructors = lockPatternUtilsClass.getConstructors();
			// Uses the first public constructor with a Context argument. If its parameter list
			// differs, newInstance throws and the catch below handles it.
			Object mLockPatternUtils = constructors[0].newInstance(context);

			result |= (Boolean) isLockPasswordEnabledMethod.invoke(mLockPatternUtils);

			// sim pin
			if (Build.VERSION.SDK_INT > 14 && !ignorePukUnlock)
			{
				Method pukEnable = lockPatternUtilsClass.getMethod("isPukUnlockScreenEnable");
				result |= (Boolean)pukEnable.invoke(mLockPatternUtils);
			}

		} catch (Exception e) {
			Log.w("Application", "Got Error in isLockPattern. Error: " + e.getMessage(), e);
		}

		return result;
	}

	public static Theme getLightTheme() {
		return ThemeManager.getCurrentTheme();
	}
	public static Theme getDarkTheme() {
		return ThemeManager.getDefaultTheme();
	}

	public static void initializeTheme() {
		ThemeManager.getInstance().initializeFromSettings();
	}
	public static LockscreenApp getInstance() {
		if (instance == null) {
			throw new IllegalStateException(
					"You must call Lockscreen.init() on application create, before use Lockscreen");
		}
		return instance;
	}

	/**
	 * Registered in onCreate on the "personal_images" preferences. Any key change there re-reads
	 * the gallery plugin's settings.
	 */
	private class PersonalImagesPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String s) {
			personalGalleryPlugin.initializeFromSettings();
		}
	}

	/**
	 * A state change posts an immediate Facebook refresh message. PluginUpdateHandler then updates
	 * the plugin and schedules the next refresh.
	 */
	private final class FacebookStateListener implements PluginUpdateListener {
		@Override
		public void notifyUpdate(int type,boolean isStatusBarNotification) {
		}

		@Override
		public void notifyStateChanged(PluginUpdate pluginUpdate) {
			pluginUpdateHandler.obtainMessage(facebookRefreshMessage).sendToTarget();
		}

		@Override
		public int getType() {
			return 1;
		}
	}

	/**
	 * Sets the installed flag once. From then on, syncConfiguration no longer posts the delayed
	 * connection task.
	 */
	private void trackInstallation(SharedPreferences pref) {
		final boolean wasInstalledAlready = pref.getBoolean(installedKey, false);

		Log.d("Application", "TrackLockerInstallation called!");

		if (!wasInstalledAlready) {

			// Set installed flag
			final SharedPreferences.Editor ed = pref.edit();
			ed.putBoolean(installedKey, true);
			ed.commit();
		}
	}

	/**
	 * Does nothing and returns false when the lock screen is disabled in preferences. Otherwise it
	 * syncs lockPatternEnabled. If a system lock is active, it restarts only when the stored state
	 * changed; if no lock is active, it always restarts. For example, stored true and live false
	 * gives a flip to false and a restart, and the method returns true.
	 */
	public static boolean restartServiceIfNeeded(Context context) {
		boolean wasRestartNeeded = false;
		if (PreferencesActivity.isLockscreenEnabled(context)) {

			// Lock Pattern or PIN has been changed state
			wasRestartNeeded = LockscreenApp.updateLockState(context, true);

			if (LockscreenApp.isLockPatternEnabled(context, false)) {
				if (wasRestartNeeded) {
					// restart only if needed
					LockscreenApp.restartService(context);
					Log.i("Application", "restartServiceIfNeeded = restart");
				}
			} else {
				// regardless, restart
				Log.i("Application", "restartServiceIfNeeded = restart");
				LockscreenApp.restartService(context);
			}
		}
		return wasRestartNeeded;
	}

	// update the state and return if it actually changed. If you pass
	// updateState= true, it will change the state in question.
	public static boolean updateLockState(
			Context context, boolean updateState)
	{
		// Compares the live lock state with the stored one. For example, live true and stored
		// false returns true, and with updateState true it also stores true. Equal states return
		// false and leave the stored value alone.
		if (LockscreenApp.isLockPatternEnabled(context, false) != LockscreenApp.lockPatternEnabled)
		{
			if (updateState)
			{
				// flip the state of LockPatternEnabled
				LockscreenApp.lockPatternEnabled = !LockscreenApp.lockPatternEnabled;
			};

			return true;
		};

		return false;
	}

	/**
	 * Posts an immediate refresh only when none is already queued, so repeated calls do not stack
	 * duplicate messages. RSS is not part of this cycle.
	 */
	public void scheduleAllRefreshes()
	{
		if (!pluginUpdateHandler.hasMessages(facebookRefreshMessage))
			pluginUpdateHandler.obtainMessage(facebookRefreshMessage).sendToTarget();
		if(!pluginUpdateHandler.hasMessages(twitterRefreshMessage))
			pluginUpdateHandler.obtainMessage(twitterRefreshMessage).sendToTarget();
		if(!pluginUpdateHandler.hasMessages(flickrRefreshMessage))
			pluginUpdateHandler.obtainMessage(flickrRefreshMessage).sendToTarget();
		if(!pluginUpdateHandler.hasMessages(appRefreshMessage))
		{
			pluginUpdateHandler.obtainMessage(appRefreshMessage).sendToTarget();
		}
	}

	/**
	 * Package-private; the application object builds this and then must call onCreate.
	 */
	LockscreenApp(Application application) {
		mApplicationContext = application;
		instance = this;
	}

	/**
	 * Each branch updates its plugin once and then queues the next refresh, which forms a
	 * repeating cycle. Flickr and Twitter end their cycle when the plugin is null or disabled.
	 * Facebook reschedules whenever the plugin exists, whether or not it is enabled. The App
	 * branch reschedules even when its plugin is missing or disabled.
	 */
	public class PluginUpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == flickrRefreshMessage)
			{
				if (flickrPlugin != null && flickrPlugin.isEnabled())
				{
					Log.d("Application", "updating Flickr");
					flickrPlugin.update(0, false);
					scheduleFlickrUpdate();
				}
			}
			else if (msg.what == twitterRefreshMessage)
			{
				if (twitterPlugin != null && twitterPlugin.isEnabled())
				{
					Log.d("Application", "updating Twitter");
					twitterPlugin.update(0, false);
					scheduleTwitterUpdate();
				}
			}
			else if (msg.what == facebookRefreshMessage)
			{
				if(facebookPlugin != null)
				{
					Log.d("Application", "updating Facebook");
					facebookPlugin.update(0, false);

					// FIXME: facebook should be stop updating until it get enabled again, and perhaps initially it should be disabled
					scheduleFacebookUpdate();
				}
			}
			else if (msg.what == appRefreshMessage)
			{
				if (appPlugin != null && appPlugin.isEnabled())
				{
					Log.d("Application", "updating App plugin");
					appPlugin.update(0, false);
				}

				scheduleAppUpdate();
			}
		}
	}

	@SuppressLint("NewApi")
	void onCreate() {
		final long nanoTimeStart = System.nanoTime(); // performance debugging
		ACRAConfiguration acraConfig = new ACRAConfiguration(null)
		.setHttpMethod(HttpSender.Method.PUT)
		.setReportType(HttpSender.Type.JSON)
		.setFormUri(CustomizationManager.getInstance(mApplicationContext).resolveString("crash_report_url",
				"http://crash-reports.example:5784/acra-lib/_design/acra-storage/_update/report"))
		.setFormUriBasicAuthLogin("YOUR_REPORT_LOGIN")
		.setFormUriBasicAuthPassword("YOUR_REPORT_PASSWORD");

		ACRA.init(mApplicationContext, acraConfig);



		//set the locker version data for ACRA.
		final ErrorReporter errorReporter = ACRA.getErrorReporter();
		// getInstance succeeds here because the constructor has already set instance.
		errorReporter.putCustomData("lockscreenVersionName",  LockscreenApp.getInstance().getContext().getString(R.string.lib_version_name) );
		errorReporter.putCustomData("lockscreenVersionCode",  Integer.toString(LockscreenApp.getInstance().getContext().getResources().getInteger(R.integer.lib_version_code)) );

		lockscreenCache = LockscreenCache.getInstance();

		BitmapCache.initialize(mApplicationContext);
		EventStatistics.init(mApplicationContext);

		//reset the locker visibility pref
		sharedPrefs = mApplicationContext.getSharedPreferences("locker_shared_prefs", Context.MODE_PRIVATE);

		// A stored visibility flag is reset to false when the process starts. If the key was never
		// written, nothing is added.
		if(sharedPrefs.contains("is_locker_visible")) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putBoolean("is_locker_visible", false);
			editor.commit();
		}


		ThemeManager.init(mApplicationContext);
		ThemeManager.getInstance().initializeFromSettings();

		final PackageManager packageManager = mApplicationContext.getPackageManager();
		// Only ever enables the launcher component, never disables it. DONT_KILL_APP keeps this
		// process alive through the change.
		if (LauncherUtils.isLauncherEnabled(mApplicationContext)) {
			packageManager.setComponentEnabledSetting(new ComponentName(mApplicationContext, Launcher.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}

		// With readAgain false, defaults are written only the first time, so values the user has
		// set are kept.
		PreferenceManager.setDefaultValues(mApplicationContext, R.xml.ct_preferences, false);

		lockReceiverManager = ConnectionStateListener.initialize(mApplicationContext);

		lockPatternEnabled = LockscreenApp.isLockPatternEnabled(mApplicationContext, false);
		pluginUpdateHandler = new PluginUpdateHandler();

		// initialize plugins
		personalGalleryPlugin = new PersonalGalleryPlugin(mApplicationContext);

		// The three RSS plugins share SettingsActivity and are told apart by drawer_id 0, 1 and 2.
		// Only the first one shows the load button.
		Intent intent = new Intent(mApplicationContext, SettingsActivity.class);
		intent.putExtra("drawer_id", 0);
		intent.putExtra("show_load_button", true);
		rssPlugin = new RSSPlugin(mApplicationContext, 0, R.string.rss_feed_plugin_name,
				R.string.rss_feed_plugin_desc, R.drawable.ct_rss_icon, intent, true, true, true);

		intent = new Intent(mApplicationContext, SettingsActivity.class);
		intent.putExtra("drawer_id", 1);
		intent.putExtra("show_load_button", false);
		yahooRssPlugin = new RSSPlugin(mApplicationContext, 1, R.string.yahoo_rss_feed_plugin_name,
				R.string.yahoo_rss_feed_plugin_desc, R.drawable.ct_settings_ynews, intent, false, false, false);

		intent = new Intent(mApplicationContext, SettingsActivity.class);
		intent.putExtra("drawer_id", 2);
		intent.putExtra("show_load_button", false);
		omgRssPlugin = new RSSPlugin(mApplicationContext, 2, R.string.omg_rss_feed_plugin_name,
				R.string.omg_rss_feed_plugin_desc, R.drawable.ct_settings_yomg, intent, false, false, false);

		couponsPlugin = new CouponsPlugin(mApplicationContext);
		musicPlugin = new MusicPlugin(mApplicationContext);
		weatherPlugin = new WeatherPlugin(mApplicationContext);

		// These plugins depend on classes that may be absent at runtime. In that case the field
		// stays null and the plugin is left out.
		try {
			facebookPlugin = new FacebookPlugin(mApplicationContext);
		} catch (NoClassDefFoundError e) {
			Log.i("Application", "FacebookPlugin is disabled");
		}
		try {
			twitterPlugin = new TwitterPlugin(mApplicationContext);
		} catch (NoClassDefFoundError e) {
			Log.i("Application", "TwitterPlugin is disabled");
		}
		try {
			flickrPlugin = new FlickrPlugin(mApplicationContext);
		} catch (NoClassDefFoundError e) {
			Log.i("Application", "FlickrPlugin is disabled");
		}
		
		appPlugin = new AppPlugin(mApplicationContext);

		final PluginCustomizer custom = CustomizationManager.getInstance(mApplicationContext);

		// Null plugins are added here too and removed by the loop below, so the list keeps this
		// order without gaps.
		plugins.add(facebookPlugin);
		plugins.add(personalGalleryPlugin);
		plugins.add(rssPlugin);
		plugins.add(couponsPlugin);
		plugins.add(musicPlugin);
		plugins.add(weatherPlugin);
		plugins.add(twitterPlugin);
		plugins.add(flickrPlugin);
		plugins.add(yahooRssPlugin);
		plugins.add(omgRssPlugin);
		plugins.add(appPlugin);

		// remove plugins that could not be created
		for (Iterator<ILockScreenPlugin> iterator = plugins.iterator(); iterator.hasNext();) {
			ILockScreenPlugin plugin = iterator.next();
			if (plugin == null) {
				iterator.remove();
			}
		}

		PluginSettingActivity.notifyPluginsChanged(this);

		// enable plugins based on their settings
		for (ILockScreenPlugin plugin : plugins)
			plugin.setEnabled(PluginSettingActivity.isPluginEnabledInPrefs(mApplicationContext, plugin));

		// Only attached when the Facebook plugin was created.
		if(facebookPlugin != null)
			facebookPlugin.registerUpdateStateListener(new FacebookStateListener());
		personalGalleryPlugin.updatePluginState();
		personalImagesListener = new PersonalImagesPrefsListener();
		mApplicationContext.getSharedPreferences("personal_images", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(personalImagesListener);

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);

		// Runs before trackInstallation so that, on the first launch, the installed flag is still
		// false and the delayed task gets posted.
		syncConfiguration(true, false, "app_load");
		recordFirstOpenDate(pref);

		VibrationManager.initialize(mApplicationContext, pref.getBoolean(mApplicationContext.getString(R.string.setting_vibrate_key), true));

		trackInstallation(pref);

		pref.registerOnSharedPreferenceChangeListener(this);
		custom.addCustomizationListener(this);

		final long nanoTimeEnd = System.nanoTime();
		// Logs the setup time in microseconds, computed from the two nanoTime readings.
		Log.d("Application", String.format(Locale.US, "onCreate execTime=%d microsec", TimeUnit.NANOSECONDS.toMicros(nanoTimeEnd-nanoTimeStart)));
	}

	@Override
	public void onCustomizationChanged(Map<String, String> current, Map<String, String> previous) {
		boolean wasDisabled = Boolean.parseBoolean(previous.get("force_disable"));
		boolean isDisabled = Boolean.parseBoolean(current.get("force_disable"));
		if (isDisabled != wasDisabled) {
			final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mApplicationContext).edit();
			editor.putBoolean("force_disable", isDisabled);
			String disableMessage = current.get("force_disable_message");
			if (disableMessage != null)
				editor.putString("force_disable_message", disableMessage);
			editor.commit();
		}

		boolean shouldEnable = !isDisabled;
		// Restarts the locker without a config sync when customization allows it, the user has it
		// enabled, and the service is down.
		if (!ManagerService.isRunning() && shouldEnable && PreferencesActivity.isLockscreenEnabled(mApplicationContext)) {
			setLockerEnabled(true, false, false, null);
		}
	}

	/**
	 * Enabling starts the service if it is not running, the connection listener and all refreshes,
	 * and turns on each plugin that is allowed by preferences. Disabling stops the service and the
	 * listener, clears shortcuts, removes queued refreshes, cancels the config sync and turns off
	 * every plugin.
	 */
	public void setLockerEnabled(boolean enable, boolean sync, boolean networkTrigger, String actionRef) {
		if (enable) {
			LockerActivity.enableInstance();
			if (!ManagerService.isRunning())
				mApplicationContext.startService(new Intent(mApplicationContext, ManagerService.class));
		} else {
			LockerActivity.destroyInstance();
			if (ManagerService.isRunning())
				mApplicationContext.stopService(new Intent(mApplicationContext, ManagerService.class));
			ShortcutFactory.getInstance().clear();
		}
		// run sync after the service is started or stopped
		if(sync)
			syncConfiguration(true, networkTrigger, actionRef);
		if (enable) {
			ConnectionStateListener.getInstance().startListening();
			scheduleAllRefreshes();
		} else {
			ConnectionStateListener.getInstance().stopListening();
			cancelRefreshes();
			syncConfiguration(false, networkTrigger, null);
		}
		for (ILockScreenPlugin plugin : plugins) {
			plugin.setEnabled(enable && PluginSettingActivity.isPluginEnabledInPrefs(mApplicationContext, plugin));
		}
	}

	public void cancelRefreshes()
	{
		// Removes every queued refresh message, including RSS, so no plugin update runs while the
		// locker is off.
		pluginUpdateHandler.removeMessages(rssRefreshMessage);
		pluginUpdateHandler.removeMessages(facebookRefreshMessage);
		pluginUpdateHandler.removeMessages(twitterRefreshMessage);
		pluginUpdateHandler.removeMessages(flickrRefreshMessage);
		pluginUpdateHandler.removeMessages(appRefreshMessage);
	}

	/**
	 * The interval is stored in minutes, 15 by default, which gives 15 * 60 * 1000 = 900000 ms.
	 * Any queued message is removed first, so only one Facebook refresh is ever pending.
	 */
	public void scheduleFacebookUpdate()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		final float updateInterval = pref.getInt(mApplicationContext.getString(R.string.facebook_update_interval_key), 15);

		pluginUpdateHandler.removeMessages(facebookRefreshMessage);
		pluginUpdateHandler.sendMessageDelayed(pluginUpdateHandler.obtainMessage(facebookRefreshMessage),(long)(updateInterval * 60 * 1000));
	}
	// Same method exists for Facebook. Hope to refactor this and remove duplication.
	public void scheduleTwitterUpdate()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		final float updateInterval = pref.getInt(mApplicationContext.getString(R.string.twitter_update_interval_key), 15);

		// Same delay calculation and single-pending rule as scheduleFacebookUpdate, using the
		// Twitter interval key.
		pluginUpdateHandler.removeMessages(twitterRefreshMessage);
		pluginUpdateHandler.sendMessageDelayed(pluginUpdateHandler.obtainMessage(twitterRefreshMessage), (long)(updateInterval * 60 * 1000));
	}
	
	// Same method exists for Facebook. Hope to refactor this and remove duplication.
	public void scheduleFlickrUpdate()
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		final float updateInterval = pref.getInt(mApplicationContext.getString(R.string.flickr_update_interval_key), 15);

		// Same delay calculation and single-pending rule as scheduleFacebookUpdate, using the
		// Flickr interval key.
		pluginUpdateHandler.removeMessages(flickrRefreshMessage);
		pluginUpdateHandler.sendMessageDelayed(pluginUpdateHandler.obtainMessage(flickrRefreshMessage), (long)(updateInterval * 60 * 1000));
	}

	/**
	 * Called on every App refresh message, which keeps that cycle going even when the plugin is
	 * disabled.
	 */
	public void scheduleAppUpdate() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		final float updateInterval = preferences.getInt(mApplicationContext.getString(R.string.app_update_interval_key), 15);

		pluginUpdateHandler.removeMessages(appRefreshMessage);
		pluginUpdateHandler.sendMessageDelayed(pluginUpdateHandler.obtainMessage(appRefreshMessage), (long)(updateInterval * 60 * 1000));
	}

	public ILockScreenPlugin getFacebookPlugin() {
		return facebookPlugin;
	}

	public ILockScreenPlugin getPersonalGalleryPlugin() {
		return personalGalleryPlugin;
	}

	public RSSPlugin getRssPlugin() {
		return rssPlugin;
	}

	public ILockScreenPlugin getYahooRssPlugin() {
		return yahooRssPlugin;
	}

	public ILockScreenPlugin getOmgRssPlugin() {
		return omgRssPlugin;
	}

	public ILockScreenPlugin getCouponsPlugin() {
		return couponsPlugin;
	}

	/**
	 * Always returns null.
	 */
	public ILockScreenPlugin getUnusedPlugin() {
		return null;
	}

	public ILockScreenPlugin getMusicPlugin() {
		return musicPlugin;
	}

	public TwitterPlugin getTwitterPlugin() {
		return twitterPlugin;
	}

	public FlickrPlugin getFlickrPlugin() {
		return flickrPlugin;
	}

	public AppPlugin getAppPlugin() {
		return appPlugin;
	}

	public List<ThemeInfo> getThemes() {
		return ThemeManager.getInstance().getAvailableThemes();
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<ILockScreenPlugin> getPlugins() {
		return plugins;
	}
	
	public ILockScreenPlugin getWeatherPlugin() {
		return weatherPlugin;
	}

	public Context getContext() {
		return mApplicationContext;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only a change to the Facebook interval reschedules a refresh; changes to any other key
		// are ignored here.
		if (key.equals(mApplicationContext.getString(R.string.facebook_update_interval_key))) {
			scheduleFacebookUpdate();
		}

	}
}
