/*
 * Runs the lock screen as a full-window activity. onCreate builds the surface view, its overlay
 * controller and the panel manager. onStart refreshes the theme and background. onResume registers
 * receivers and listeners, then submits DeferredInit to a queue executor, which loads the user's
 * enabled plugins into a carousel adapter, marks the activity resumed and replays any activity
 * result that arrived earlier. onPause clears the resumed and foreground flags, unregisters what
 * onResume registered, and schedules a draw-thread task that onResume cancels if the screen comes
 * back within five seconds. A static instance field lets other code redraw the surface, reach the
 * panel manager or close the screen, and the visible flag is mirrored into shared preferences.
 */
package com.evririo.lockscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.accessibility.NotificationBubble;
import com.evririo.lockscreen.background.BackgroundLoader;
import com.evririo.lockscreen.background.FittedBitmapDrawable;
import com.evririo.lockscreen.background.TextOverlay;
import com.evririo.lockscreen.location.LockscreenCache;
import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.dialog.WhatsNewDialogView;
import com.evririo.lockscreen.launcher.AbstractGuideDialog;
import com.evririo.lockscreen.launcher.Launcher;
import com.evririo.lockscreen.launcher.LauncherUtils;
import com.evririo.lockscreen.launcher2.PanelManager;
import com.evririo.lockscreen.launcher2.UnreadCounter;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.app.AppPlugin;
import com.evririo.lockscreen.plugins.flickr.FlickrPlugin;
import com.evririo.lockscreen.plugins.music.MediaPlayerServiceConnection;
import com.evririo.lockscreen.plugins.music.MusicPlugin;
import com.evririo.lockscreen.plugins.rss.RSSPlugin;
import com.evririo.lockscreen.plugins.search.SearchPlugin;
import com.evririo.lockscreen.plugins.twitter.TwitterPlugin;
import com.evririo.lockscreen.rating.RatingManager;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.settings.RatingDialog;
import com.evririo.lockscreen.settings.ShortcutHelper;
import com.evririo.lockscreen.settings.ShortcutIconCache;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.surface.DrawThread;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.theme.Theme;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.ui.IconItem;
import com.evririo.lockscreen.ui.PointerListener;
import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.UnlockOverlay;
import com.evririo.lockscreen.ui.adapter.PluginListAdapter;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.slider.SliderPanel;
import com.evririo.lockscreen.ui.slider.SliderView;
import com.evririo.lockscreen.ui.util.IconHelper;
import com.evririo.lockscreen.ui.util.LockerDialog;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lock screen main activity.
 */
public class LockerActivity extends Activity implements Handler.Callback,
		CustomizationManager.CustomizationListener, Invalidatable, PointerListener {
	/**
	 * Intent action checked in onNewIntent; when it matches, the corner panel keeps its active
	 * child and the action is cleared before the intent is stored.
	 */
	private static final String	ACTION_SHOW_SLIDER	= "intent_action_show_slider";

	private static final String	TAG					= "LockerActivity";

	/**
	 * Each static filter is paired with one receiver created in onCreate, registered in onResume
	 * and unregistered in onPause.
	 */
	static private final IntentFilter timeTickFilter = new IntentFilter(
			Intent.ACTION_TIME_TICK);

	static private final IntentFilter batteryFilter = new IntentFilter(
			Intent.ACTION_BATTERY_CHANGED);

	static private final IntentFilter closeDialogsFilter = new IntentFilter(
			Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

	/**
	 * Mirrors whether the lock screen is showing; setLockerVisible writes it to shared preferences
	 * only when it changes.
	 */
	private static boolean visible = false;

	// activity result that arrived before deferred initialization finished
	class PendingResult {
		int requestCode;
		int resultCode;
		Intent data;

		PendingResult(int requestCode, int resultCode, Intent data) {
			super();
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

	/**
	 * Submitted to the queue executor at the end of each onResume, so it runs off the caller's
	 * thread. Plugins are rebuilt first because setupPlugins replaces carouselPanel, which
	 * attachActivity then uses. resumed is set before pendingResult is read, so any later result
	 * goes straight through onActivityResult instead of being stored.
	 */
	class DeferredInit implements Runnable {
		@Override
		public void run() {
			((CustomizationManager) CustomizationManager.getInstance(LockerActivity.this))
					.applyPendingChanges();
			setupPlugins();

			carouselPanel.attachActivity(LockerActivity.this);

			Intent intent = getIntent();
			// flickrPlugin is null here when the user disabled it, since setupPlugins nulls
			// disabled plugins.
			if (flickrPlugin != null && intent != null) {
				flickrPlugin.getLoginInfoFromServer(intent);
			}

			// showWhatsNew is set by onActivityResult for request 1583; the dialog itself is shown
			// from the handler.
			if (showWhatsNew) {
				handler.post(new WhatsNewDialog());
			}

			resumed.set(true);
			// The field is cleared before the replay, so the replayed call, which now sees resumed
			// as true, dispatches the result once and does not store it again.
			if (pendingResult != null) {
				int requestCode = pendingResult.requestCode;
				int resultCode = pendingResult.resultCode;
				Intent data = pendingResult.data;
				pendingResult = null;
				LockerActivity.this.onActivityResult(requestCode, resultCode,
						data);
			}
			// Posted to the main thread and skipped if the screen was paused in the meantime, as
			// onPause disconnects it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (foreground) {
						LockscreenCache.getInstance().connect();
					}
				}
			});
		}

	}

	/**
	 * Registered in onCreate with no handler, so onChange may arrive off the main thread; it
	 * reposts ContactRefreshTask to the main looper of the current instance.
	 */
	final class CallLogObserver extends ContentObserver {
		final LockerActivity activity = LockerActivity.this;

		private CallLogObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			new Handler(instance.getMainLooper()).post(new ContactRefreshTask(
					this));
		}
	}

	public enum LayoutMode {
		Slider, Carousel
	}

	/**
	 * Set in onCreate and cleared in destroy and onDestroy; the static helpers below return null
	 * or do nothing while it is null.
	 */
	static LockerActivity			instance;
	private SurfaceView				surfaceView;
	UnlockOverlay					drawController;
	PanelManager					drawersHelper;
	private PluginListAdapter		carouselPanel;
	LockerDialog popup;
	private SharedPreferences		mPreferences;

	Handler							handler;
	private PhoneStateListener		phoneStateListener;

	private UnreadCounter			lockerHelper;
	private CallLogObserver			callLogObserver;
	private BroadcastReceiver		timeTickReceiver;
	private BroadcastReceiver		closeDialogsReceiver;
	private BroadcastReceiver		batteryReceiver;
	/**
	 * Created once so the same object is registered on each resume and unregistered on each pause.
	 */
	private BroadcastReceiver		mediaPlayerReceiver	= new MusicReceiver(this);
	private RSSPlugin				rssPlugin;
	MusicPlugin						musicPlugin;
	private FlickrPlugin			flickrPlugin;
	/**
	 * Atomic because DeferredInit writes it on the executor thread while onPause and
	 * onActivityResult use it from the activity's callbacks.
	 */
	private AtomicBoolean			resumed			= new AtomicBoolean(false);
	/**
	 * Set just before DeferredInit is submitted and cleared in onPause; runnables posted from
	 * DeferredInit check it so nothing is registered or connected after a pause.
	 */
	private boolean					foreground		= false;
	/**
	 * Holds at most one result; a second result arriving before DeferredInit runs overwrites the
	 * first.
	 */
	private PendingResult			pendingResult;

	/**
	 * ActivityActionTask scheduled by setupPlugins; any unfinished one is cancelled before
	 * rescheduling and in onPause.
	 */
	private Future<?>				cancelableTask;
	/**
	 * SurfaceRefreshTask scheduled five seconds after onPause; onResume cancels it if it has not
	 * run yet and pauses the draw thread.
	 */
	private Future<?>				pendingRedraw	= null;

	private AnalyticsTracker	statistics;

	private WhatsNewDialogView		whatsNewDialog;

	FittedBitmapDrawable	backgroundManager;
	/**
	 * Starts true, so the first setupPlugins calls showSlider, which sets it to false; every later
	 * setupPlugins schedules ActivityActionTask instead.
	 */
	private boolean					sliderMode		= true;
	private boolean					showWhatsNew	= false;

	/**
	 * Returns the background currently on the main layout. A transition is scheduled on a new
	 * main-looper handler after delay milliseconds only when the new drawable is non-null and not
	 * equal to the current one; otherwise nothing changes. onPause calls it with delay 0 and
	 * duration 1000.
	 */
	final Drawable swapBackground(Drawable background, int delay, int duration) {
		ViewGroup lockerView = (ViewGroup) findViewById(R.id.main_layout);

		Drawable bkDrawable = lockerView.getBackground();
		if (background != null && !background.equals(bkDrawable)) {
			Handler timerHandler = new Handler(getMainLooper());

			timerHandler.postDelayed(new BackgroundTransitionTask(this, background,
					lockerView, duration, timerHandler, delay), delay);
		} else {
			Log.d(TAG, "update-bg no need");
		}
		return bkDrawable;
	}

	private void showTutorialDialog() {
		drawController.showDialog(new TutorialDialog(this));
	}

	/**
	 * Hands the current carousel adapter to the slider panel before making it visible.
	 */
	final void showSlider() {
		SliderPanel sliderPanel = (SliderPanel) drawController
				.findChildById(R.id.slider_panel);
		sliderPanel.setPopup(carouselPanel);
		sliderPanel.setVisible(true);
		sliderMode = false;
	}

	/**
	 * Builds a new carousel adapter on each call, fetches every plugin from the application,
	 * replaces each one the user has disabled in preferences with null, and adds all of them in a
	 * fixed order. Facebook and Flickr are registered with this activity before the preference
	 * checks. Music also gets a media-player receiver here.
	 */
	private void setupPlugins() {
		AppPlugin appPlugin = null;
		carouselPanel = new PluginListAdapter(this, surfaceView, this,
				LayoutMode.Carousel);

		ILockScreenPlugin yahooRssPlugin = null;
		ILockScreenPlugin omgRssPlugin = null;
		ILockScreenPlugin gallery = null;
		ILockScreenPlugin coupon = null;
		TwitterPlugin twitter = null;

		// Reset so a plugin disabled since the previous run does not stay in these fields.
		flickrPlugin = null;
		rssPlugin = null;

		ILockScreenPlugin facebook = LockscreenApp.getInstance().getFacebookPlugin();
		if (facebook != null) {
			facebook.registerActivity(this);
		}
		rssPlugin = LockscreenApp.getInstance().getRssPlugin();
		yahooRssPlugin = LockscreenApp.getInstance().getYahooRssPlugin();
		omgRssPlugin = LockscreenApp.getInstance().getOmgRssPlugin();
		gallery = LockscreenApp.getInstance().getPersonalGalleryPlugin();
		coupon = LockscreenApp.getInstance().getCouponsPlugin();
		ILockScreenPlugin search = LockscreenApp.getInstance().getUnusedPlugin();

		twitter = LockscreenApp.getInstance().getTwitterPlugin();

		// Music player plugin
		musicPlugin = (MusicPlugin) LockscreenApp.getInstance().getMusicPlugin();
		if (musicPlugin != null) {
			IntentFilter filter = new IntentFilter();
			String[] actions = getResources().getStringArray(
					R.array.supported_mediaplayer_actions);
			// An empty or missing action array leaves the filter with no actions.
			if (actions != null && actions.length != 0) {
		        for (String action : actions) {
		            filter.addAction(action);
		        }
			}
			// This runs on every DeferredInit, that is on every resume, and onPause unregisters
			// it. The check above comes before the preference check, so the receiver is registered
			// even when the user has disabled the music plugin. Registration is posted to the main
			// thread and skipped if the screen was paused in the meantime.
			final IntentFilter musicFilter = filter;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (foreground) {
						registerReceiver(mediaPlayerReceiver, musicFilter);
					}
				}
			});
		}
		ILockScreenPlugin weather = LockscreenApp.getInstance().getWeatherPlugin();

		flickrPlugin = LockscreenApp.getInstance().getFlickrPlugin();
		if (flickrPlugin != null) {
			flickrPlugin.registerActivity(this);
		}
		AppPlugin installedAppPlugin = LockscreenApp.getInstance().getAppPlugin();

		// //////////////////////////////////////////
		// Setup plugins according to user plugin preferences
		// //////////////////////////////////////////
		if (!PluginSettingActivity.isPluginEnabledInPrefs(this, facebook)) {
			facebook = null;
		}
		if (!PluginSettingActivity.isPluginEnabledInPrefs(this, rssPlugin)) {
			rssPlugin = null;
		}
		if (!PluginSettingActivity
				.isPluginEnabledInPrefs(this, yahooRssPlugin)) {
			yahooRssPlugin = null;
		}
		if (!PluginSettingActivity.isPluginEnabledInPrefs(this, omgRssPlugin)) {
			omgRssPlugin = null;
		}
		// the coupon plugin must also be checked
		if (!PluginSettingActivity.isPluginEnabledInPrefs(this, coupon) || 
				!PluginSettingActivity.isPluginChecked(this, new PluginSettingActivity.PluginItem(this, coupon))) {
			coupon = null;
		}
		if (!PluginSettingActivity.isPluginEnabledInPrefs(this, gallery)) {
			gallery = null;
		}
		if (!PluginSettingActivity.isPluginEnabledInPrefs(this, search)) {
			search = null;
		}
		if (!PluginSettingActivity.isPluginEnabledInPrefs(this, twitter)) {
			twitter = null;
		}
		if (!PluginSettingActivity.isPluginEnabledInPrefs(this, musicPlugin)) {
			musicPlugin = null;
		}
		if (!PluginSettingActivity.isPluginEnabledInPrefs(this, weather)) {
			weather = null;
		}
		if (!PluginSettingActivity.isPluginEnabledInPrefs(this, flickrPlugin)) {
			flickrPlugin = null;
		}
		// Inverse of the checks above: appPlugin starts null and takes the installed plugin only
		// when it is enabled.
		if (PluginSettingActivity.isPluginEnabledInPrefs(this, installedAppPlugin)) {
			appPlugin = installedAppPlugin;
		}

		// Disabled plugins are passed to addPlugin as null; each plugin carries its analytics
		// screen name, and the three RSS plugins share one.
		carouselPanel.addPlugin(musicPlugin,
				getString(R.string.google_analytics_screen_music_player));
		carouselPanel.addPlugin(gallery,
				getString(R.string.google_analytics_screen_gallery));
		carouselPanel.addPlugin(facebook,
				getString(R.string.google_analytics_screen_facebook));
		carouselPanel.addPlugin(rssPlugin,
				getString(R.string.google_analytics_screen_rss));
		carouselPanel.addPlugin(yahooRssPlugin,
				getString(R.string.google_analytics_screen_rss));
		carouselPanel.addPlugin(omgRssPlugin,
				getString(R.string.google_analytics_screen_rss));
		carouselPanel.addPlugin(search,
				getString(R.string.google_analytics_screen_search));
		carouselPanel.addPlugin(weather,
				getString(R.string.google_analytics_screen_weather));
		carouselPanel.addPlugin(twitter,
				getString(R.string.google_analytics_screen_twitter));
		carouselPanel.addPlugin(flickrPlugin,
				getString(R.string.google_analytics_screen_flickr));
		carouselPanel.addPlugin(coupon,
				getString(R.string.google_analytics_screen_coupon));
		carouselPanel.addPlugin(appPlugin,
				getString(R.string.google_analytics_screen_app));

		// The first run shows the slider; later runs, with sliderMode false, schedule handling of
		// the intent action instead.
		if (sliderMode) {
			showSlider();
		} else {
			// cancel(true) interrupts a task that is already running, whereas onPause uses
			// cancel(false).
			if (cancelableTask != null && !cancelableTask.isDone()) {
				cancelableTask.cancel(true);
			}
			// handle the intent action shortly after the plugin list is ready
			cancelableTask = ExecutorManager.INSTANCE.scheduledExecutor
					.schedule(new ActivityActionTask(this), 100,
							TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Returns early unless both the surface view and lockerHelper exist, so onCreate calls it only
	 * after creating both. Afterwards drawController and drawersHelper are set; most lifecycle
	 * methods use them without null checks.
	 */
	private void setupDrawers() {
		if (surfaceView == null || lockerHelper == null) {
			return;
		}

		drawController = surfaceView.getDrawController();
		drawersHelper = new PanelManager(this, this, drawController,
				lockerHelper, this);
		drawController.addOverlayItem(drawersHelper.createPanel(
				R.id.panel_drawers, null, 0));
		drawController.addItemListener(createDrawListener());
		drawController.attachTo(lockerHelper);
		drawController.setDelegate(this);
	}

	private BaseWidget.SelectionListener createDrawListener() {
		return new RatingDialogListener(this);
	}

	/**
	 * Redraw lock screen surface view.
	 */
	public static void redrawSurface() {
		// Does nothing when there is no instance or no surface view.
		if (instance != null && instance.surfaceView != null) {
			instance.surfaceView.wakeDrawThread();
		}
	}

	public static PanelManager getPanelsHelper() {
		return instance == null ? null : instance.drawersHelper;
	}

	public static SliderPanel getSliderPanel() {
		return instance == null ? null : instance.drawController
				.getCornerView();
	}

	public static AnalyticsTracker getStatistics() {
		return instance != null ? instance.statistics : null;
	}

	public static void enableInstance() {
	}

	/**
	 * Starts the lock screen again, e.g. after destroyInstance.
	 */
	public static void relaunch() {
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context rather than from an activity.
		final Context context = LockscreenApp.getInstance().getContext();
		context.startActivity(Lockscreen.getLaunchLockscreenIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * A settings screen has closed: its changes show on the drawers at once.
	 */
	public static void onSettingsClosed() {
		if (getPanelsHelper() != null) {
			instance.refreshDrawers();
		}
	}

	public static void destroyInstance() {
		if (instance != null) {
			instance.destroy();
		}
	}

	/**
	 * Get locker instance.
	 */
	public static LockerActivity getInstance() {
		return instance;
	}

	private void showForceDisableDialog() {
		final ForceDisableDialog dialog = new ForceDisableDialog(this);
		dialog.show();
	}

	/**
	 * From API 16 asks SearchManager for a global search activity; on older versions resolves the
	 * GLOBAL_SEARCH intent with MATCH_DEFAULT_ONLY; onSearchRequested uses the result.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean hasGlobalSearch() {
		boolean hasSearch = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			hasSearch = manager != null
					&& manager.getGlobalSearchActivity() != null;
		} else {
			hasSearch = getPackageManager().resolveActivity(
					new Intent("android.search.action.GLOBAL_SEARCH"),
					PackageManager.MATCH_DEFAULT_ONLY) != null;
		}

		return hasSearch;
	}

	/**
	 * The preference defaults to true, so the first start shows the loading activity and the
	 * tutorial; the flag is then cleared with commit so later starts skip both. The 1583 result
	 * later triggers the what's-new dialog in onActivityResult.
	 */
	private void showLoadingIfNeeded() {
		boolean needLoading = mPreferences.getBoolean(
				"is_need_to_display_loading", true);
		Log.d(TAG, "isNeedToDisplayLoadingAnimation: " + needLoading);
		if (needLoading) {
			Intent cogIntent = new Intent(this, CogWheelActivity.class);
			startActivityForResult(cogIntent, 1583);
			mPreferences.edit()
					.putBoolean("is_need_to_display_loading", false).commit();
			showTutorialDialog();
		}
	}

	/**
	 * Writes only on a change; from API 9 apply writes asynchronously, earlier versions use the
	 * synchronous commit.
	 */
	@SuppressLint("NewApi")
	public static void setLockerVisible(boolean visible) {
		if (LockerActivity.visible != visible) {
			LockerActivity.visible = visible;
			SharedPreferences.Editor editor = LockscreenApp.sharedPrefs.edit();
			editor.putBoolean("is_locker_visible", visible);
			if (Build.VERSION.SDK_INT >= 9) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
	}

	/*
	 * Return true when Lock Screen is visible
	 */
	public static boolean isShowing() {
		return visible;
	}

	@SuppressLint("NewApi")
	final void setBackground(Drawable background) {
		ViewGroup lockerView = (ViewGroup) findViewById(R.id.main_layout);
		// setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			lockerView.setBackground(background);
		} else {
			lockerView.setBackgroundDrawable(background);
		}
	}

	@Override
	public void onCustomizationChanged(Map<String, String> newValues,
			Map<String, String> oldValues) {
		// parseBoolean is false for a missing value or anything but "true" in any case, so only an
		// explicit true shows the dialog.
		if (Boolean.parseBoolean(newValues.get("force_disable"))) {
			showForceDisableDialog();
		}
	}

	public void refreshDrawers() {
		PanelManager panelsHelper = getPanelsHelper();
		panelsHelper.refreshOtherItems();

		if (lockerHelper != null) {
			lockerHelper.startRefresh();
			surfaceView.wakeDrawThread();
		}
	}

	public boolean isMusicPlaying() {
		return MediaPlayerServiceConnection.isMusicActive();
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Builds the default background from the light theme's image; in BUNDLED mode a text overlay
	 * credits the host application, and in STANDALONE mode the bitmap is used alone.
	 */
	FittedBitmapDrawable createBackground() {
		Bitmap defBackground = BackgroundLoader.loadBitmap(LockscreenApp
				.getLightTheme().getBackground());
		FittedBitmapDrawable bkDrawable = new FittedBitmapDrawable(
				defBackground);
		switch (Lockscreen.getInstance().getMode()) {
			case STANDALONE:
				break;
			case BUNDLED:
				bkDrawable.setOverlay(new TextOverlay(
						this, getString(
						R.string.credit_to_host_app,
						Lockscreen.getInstance().getHostApplicationName())));
				break;
			default:
				// With assertions disabled, any other mode falls through and returns the plain
				// background.
				assert false;
		}
		return bkDrawable;
	}

	public FittedBitmapDrawable getBackground() {
		return backgroundManager;
	}

	// ///////////////////////////////////////////////////////////////////
	// PointerListener interface
	// ///////////////////////////////////////////////////////////////////

	@Override
	public boolean onPressed(int x, int y) {
		return false;
	}

	/**
	 * Each release adds a new shortcuts panel to the overlay and returns false.
	 */
	@Override
	public boolean onReleased(int x, int y) {
		drawController.addOverlayItem(drawersHelper.createPanel(
				R.id.panel_shortcuts, null, 0));
		return false;
	}

	/**
	 * Clears the static instance first, then calls the overridden finish, which only moves the
	 * task back, and then super.finish, which actually ends the activity.
	 */
	@Override
	public void destroy() {
		instance = null;
		finish();
		super.finish();
	}

	@Override
	public boolean onMoved(int x, int y) {
		return false;
	}

	// ///////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////

	@Override
	public void finish() {
		// Overridden to hide rather than end the activity: it stops the draw thread, marks the
		// screen invisible and moves the task to the back without calling super.finish.
		Log.d(TAG, "finish");
		if (surfaceView != null && surfaceView.getDrawThread() != null) {
			surfaceView.getDrawThread().setRunning(false);
		}
		setLockerVisible(false);

		// consumeScreenOnPending is evaluated first, so the pending flag is consumed even when
		// this app is not the default launcher; the launcher starts only when both hold.
		if (ScreenBroadCastReciever.consumeScreenOnPending()
				&& LauncherUtils.isDefaultLauncher(this)) {
			Intent launcherLaunch = new Intent(this, Launcher.class);
			launcherLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launcherLaunch);
		}
		super.moveTaskToBack(true);
	}

	/**
	 * Handles only what 1 and returns false for everything else so other code can process it. For
	 * what 1, and only while connected, it builds a rating dialog from the bundle's package and
	 * item names and sends it back as message 1707 one second later; onPause removes pending 1707
	 * messages.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;
		switch (msg.what) {
		case 1: {
			if (ConnectionStateListener.getInstance().isConnectedNow()) {
				Bundle data = msg.getData();
				String packageName = data
						.getString("package_name");
				String itemName = data.getString("item_name");
				RatingDialog dialog = new RatingDialog(this, packageName,
						itemName);

				Message showMessage = handler.obtainMessage(
						1707,
						dialog);
				handler.sendMessageDelayed(showMessage, 1000);
			}
		}
			break;

		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Resets the touch handler when one exists, then wakes the draw thread.
	 */
	@Override
	public void invalidate() {
		if (drawController != null && drawController.getTouchHandler() != null) {
			drawController.getTouchHandler().reset();
		}
		surfaceView.wakeDrawThread();
	}

	/**
	 * Results are stored until DeferredInit has built the plugins. Requests 1583 and 1769 are
	 * handled whatever their result code; any other request reaches the carousel only with
	 * RESULT_OK (-1) or 1. For example, a Twitter request returning RESULT_OK goes to the carousel
	 * and then selects the Twitter child in the corner view.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!resumed.get()) {
			pendingResult = new PendingResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 1583) {
				showWhatsNew = true;
				handler.post(new WhatsNewDialog());
			} else if (requestCode == 1769) {
				statistics.trackCloseSlider(SearchPlugin.class
						.getCanonicalName());
			} else if (resultCode == RESULT_OK || resultCode == 1) {
				carouselPanel.onActivityResult(requestCode, resultCode, data);

				if (requestCode == TwitterPlugin.REQUEST_CODE) {
					ILockScreenPlugin twitter = LockscreenApp.getInstance().getTwitterPlugin();
					drawController.getCornerView().selectChildByPluginName(twitter.getName());
				}

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// save current time
		long start = System.nanoTime();

		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// Handler and instance are set first because code later in onCreate and the static helpers
		// depend on them.
		this.handler = new LockerHandler(this);
		instance = this;

		// no title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature above has to come before setContentView, which follows.
		mPreferences = PreferenceManager
				.getDefaultSharedPreferences(instance);
		Window w = getWindow();
		// Dismisses a non-secure keyguard when this window is shown.
		w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		if (mPreferences.getBoolean(
				instance.getString(R.string.setting_hide_status_bar), false)) {
			w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// lockerHelper and the surface view must exist before setupDrawers, which returns early
		// without them.
		this.setContentView(R.layout.ct_main);
		lockerHelper = new UnreadCounter(this, this);
		IconItem.defaultSize = IconHelper.getIconSize(LockerActivity.this);
		ShortcutHelper.loadRecentApps(this);

		surfaceView = (SurfaceView) findViewById(R.id.surface_view);

		// Places the surface above the window with a transparent format, so the layout background
		// shows through where nothing is drawn.
		surfaceView.setZOrderOnTop(true);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

		setupDrawers();

		lockerHelper.registerObservers();
		MissedNotificationTracker.setContext(this);
		MissedNotificationTracker.getInstance().setListener(lockerHelper);
		startService(new Intent(this, MissedNotificationTracker.class));

		callLogObserver = new CallLogObserver();
		// true also reports changes to URIs beneath the call log URI.
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
				true, callLogObserver);

		drawController.findChildById(R.id.lock_child);

		// Receivers are only created here; onResume registers them and onPause unregisters them.
		timeTickReceiver = new TimeTickReceiver(this);
		batteryReceiver = new BatteryStateReceiver(this);
		closeDialogsReceiver = new PopupHolder(this);

		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		popup =  new LockerDialog(this);

		SliderPanel sliderPanel = drawController.getCornerView();
		sliderPanel.setChildListener(new PluginPopupListener(this, sliderPanel));

		phoneStateListener = new CallStateListener(this);

		// print info about startup time
		Log.d(TAG,
				String.format(Locale.US, "onCreate execTime=%d microsec",
						TimeUnit.NANOSECONDS.toMicros(System.nanoTime()
								- start)));
	}

	/**
	 * The content observer and lockerHelper observers registered in onCreate are removed here.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");

		getContentResolver().unregisterContentObserver(callLogObserver);
		this.lockerHelper.unregisterObservers();

		com.google.android.gcm.a_2.b(
				getApplicationContext());

		ShortcutIconCache.getInstance(getApplicationContext()).close();

		if (musicPlugin != null) {
			musicPlugin.onDestroy();
		}

		// Clears the static field only if it still points here, so a newer instance is left alone.
		if (instance == this) {
			instance = null;
		}

		super.onDestroy();
	}

	/**
	 * Returns true for consumed keys so the system does not act on them; other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// these keys are consumed without closing the lock screen
			break;
		// Back leaves edit mode, collapses the active slider child and redraws; it returns true,
		// so the lock screen is not closed.
		case KeyEvent.KEYCODE_BACK:
			SwipePage page = drawController.getChildStack().getCurrentPage();

			if (page.isInEditMode()) {
				page.setEditMode(false);
			}
			SliderPanel panel = drawController.getCornerView();
			if (panel.isActive()) {
				SliderView child = panel.getActiveChild();
				child.collapse();
			}
			surfaceView.wakeDrawThread();
			break;
		default:
			processed = super.onKeyDown(keyCode, event);
			break;
		}
		return processed;
	}

	/**
	 * Reports every long press as handled.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");

		String action = intent.getAction();
		// Any intent other than the show-slider action clears the corner panel's active child.
		if (intent == null || action == null
				|| !action.equalsIgnoreCase(ACTION_SHOW_SLIDER)) {
			SliderPanel cornerPanel = drawController.getCornerView();
			cornerPanel.clearActiveChild();
		} else {
            // The action is cleared so the intent stored by setIntent does not carry it.
            intent.setAction(null);
		}
		setIntent(intent);
		SwipePage page = drawController.getChildStack().getCurrentPage();

		if (page != null && page.isInEditMode()) {
			page.setEditMode(false);
		}
		// Each new intent resets the controller's state and dismisses all open overlays.
		drawController.resetState();
		drawController.dismissAll();
	}

	/**
	 * resumed and foreground are cleared first, so deferred work that runs later neither replays
	 * results nor registers receivers.
	 */
	@Override
	protected void onPause() {
		resumed.set(false);
		foreground = false;
		Log.d(TAG, "onPause");
		boolean canceled = drawersHelper.cancelInit();
		Log.d(TAG, "killing cache thread: " + canceled);

		SliderPanel cornerPanel = drawController.getCornerView();
		cornerPanel.hide();
		// Switches back to the default background with a one-second transition.
		swapBackground(createBackground(), 0, 1000);

		DrawThread drawThread = surfaceView.getDrawThread();
		if (drawThread != null) {
			// If onResume does not cancel it within five seconds, SurfaceRefreshTask runs against
			// the draw thread.
			pendingRedraw = ExecutorManager.INSTANCE.scheduledExecutor
					.schedule(new SurfaceRefreshTask(this, drawThread), 5,
							TimeUnit.SECONDS);
		}
		if (cancelableTask != null && !cancelableTask.isDone()) {
			// cancel(false) lets a task that is already running finish.
			cancelableTask.cancel(false);
		}
		drawController.onPause();

		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		if (null != popup) {
			popup.cancel();
		}

		// Drops any rating dialog message queued by handleMessage.
		handler.removeMessages(1707);

		if (whatsNewDialog != null && whatsNewDialog.isShowing()) {
			whatsNewDialog.dismiss();
		}

		if (carouselPanel != null) {
			carouselPanel.onPause();
		}

		// unregister timetick receiver
		unregisterReceiver(timeTickReceiver);
		unregisterReceiver(closeDialogsReceiver);
		unregisterReceiver(batteryReceiver);
		// Registration is posted and skipped when paused, and happens only when the music plugin
		// existed during setupPlugins, so the receiver may be unregistered; unregisterReceiver
		// throws IllegalArgumentException for an unregistered receiver, which is caught.
		if (LockscreenApp.getInstance().getMusicPlugin() != null) {
			try {
				unregisterReceiver(mediaPlayerReceiver);
			} catch (IllegalArgumentException e) {

			}
		}
		CustomizationManager.getInstance(this).removeCustomizationListener(this);

		// Paired with connect, which DeferredInit posts to the handler.
		LockscreenCache.getInstance().disconnect();
		super.onPause();
	}

	/**
	 * Window flags are set before super.onResume. Without the native security preference the lock
	 * screen shows over the keyguard; with it the flag is cleared so the system keyguard shows
	 * first.
	 */
	@Override
	protected void onResume() {
		long start = System.nanoTime();
		if (!mPreferences.getBoolean(
				getString(R.string.setting_use_native_security_key), false)) {
			Window w = getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		} else {
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		super.onResume();
		Log.d(TAG, "onResume");

		DrawThread drawThread = surfaceView.getDrawThread();
		// If the five-second task from onPause has not run, it is cancelled and the draw thread
		// paused, then resumeDrawing restarts it below.
		if (pendingRedraw != null) {
			if (!pendingRedraw.isDone()) {
				pendingRedraw.cancel(true);
				drawThread.pause();
			}
		}

		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		manager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		popup.show();

		drawController.onResume();
		setLockerVisible(true);

		if (drawersHelper != null) {
			drawersHelper.refreshThemeIfDirty();
		}
		if (mPreferences.getBoolean("force_disable", false)) {
			showForceDisableDialog();
		}
		if (drawThread != null) {
			drawThread.resumeDrawing();
		}

		// The lock icon is refreshed once per missed-notification flag, and the flag is then
		// cleared.
		if (MissedNotificationTracker.hasMissedNotifications()) {
			drawController.refreshLockIcon();
			MissedNotificationTracker.setHasMissedNotification(false);
		}

		NotificationBubble notificationBubble = NotificationBubble.getInstance(this,
				R.id.popup_id);
		notificationBubble.onResume();

		lockerHelper.startRefresh();
		LockscreenApp.restartServiceIfNeeded(this);
		registerReceiver(timeTickReceiver, timeTickFilter);
		registerReceiver(closeDialogsReceiver, closeDialogsFilter);
		// The listener is set before registering because ACTION_BATTERY_CHANGED is sticky and
		// registration delivers the current battery state at once.
		BatteryStateReceiver batteryStateReceiver = (BatteryStateReceiver) batteryReceiver;
		batteryStateReceiver.setListener(drawController.getTouchHandler());
		registerReceiver(batteryStateReceiver, batteryFilter);

		// A second registration is only logged by addCustomizationListener. onPause removes the
		// listener.
		try {
			CustomizationManager.getInstance(this).addCustomizationListener(this);
		} catch (IllegalStateException e) {
			Log.e(TAG, CustomizationManager.class.getSimpleName()
					+ ": ignore double registering");
		}

		if (rssPlugin != null) {
			rssPlugin.setName(getString(R.string.rss_feed_plugin_name));
			rssPlugin.setDescription(getString(R.string.rss_feed_plugin_desc));
		}

		Theme lightTheme = LockscreenApp.getLightTheme();
		Theme darkTheme = LockscreenApp.getDarkTheme();
		// Themes are compared by reference; when they differ, a rating event for the light theme
		// is recorded.
		if (lightTheme != darkTheme) {
			RatingManager.getInstance(
					getApplicationContext()).addEvent(
					lightTheme.getPackageName(),
					lightTheme.getName() + " "
							+ getString(R.string.rating_dialog_theme_postfix),
					2, this);
		}
		// Set just before DeferredInit is submitted so its posted runnables pass the foreground
		// check unless onPause comes first.
		foreground = true;
		ExecutorManager.INSTANCE.queueExecutor.submit(new DeferredInit());

		AnalyticsTracker.getInstance(instance).trackLockscreenShown();

		// print info about startup time
		Log.d(TAG,
				String.format(Locale.US,
						"onResume done. execTime=%d microsec",
						TimeUnit.NANOSECONDS.toMicros(System.nanoTime()
								- start)));
	}

	/**
	 * Returns false when no global search activity exists or when startSearch throws
	 * ActivityNotFoundException.
	 */
	@Override
	public boolean onSearchRequested() {
		boolean searchLaunched = hasGlobalSearch();
		if (searchLaunched) {
			try {
				startSearch(null, false, null, true);
			} catch (ActivityNotFoundException ex) {
				Log.e(TAG, "Unexpected error", ex);
				searchLaunched = false;
			}
		}
		return searchLaunched;
	}

	/**
	 * Runs before onResume; it shows the first-run loading activity, applies any theme carried by
	 * the intent, refreshes the controller and drawers, and installs the default background.
	 */
	@Override
	protected void onStart() {
		long start = System.nanoTime();
		Log.d(TAG, "onStart");
		showLoadingIfNeeded();
		ThemeManager.getInstance().handleIntent(getIntent(),
				getApplicationContext());
		ThemeManager.getInstance().refreshIfChanged();
		drawController.resetItemTexts();
		drawController.refresh(this);
		if (this.drawersHelper != null) {
			this.drawersHelper.init();
		}
		// statistics is assigned here; onStop and onActivityResult for request 1769 use it.
		statistics = AnalyticsTracker.getInstance(this);
		setBackground(createBackground());
		drawController.refreshLockIcon();
		super.onStart();

		// print info about startup time
		Log.d(TAG,
				String.format(Locale.US,
						"onStart execTime=%d microsec",
						TimeUnit.NANOSECONDS.toMicros(System.nanoTime()
								- start)));
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		statistics.trackActivity(this);
		// Tells the music plugin the display is no longer showing, with 0 and false.
		if (musicPlugin != null) {
            musicPlugin.onScreenDisplayStatusChange(0, false);
        }
		super.onStop();
	}

	/**
	 * Guide dialog that cannot be skipped, shown when force_disable is true in preferences or
	 * customization. Its button disables the locker when ManagerService is running and then calls
	 * the overridden finish, which moves the task back.
	 */
	private final class ForceDisableDialog
			extends AbstractGuideDialog {
		private ForceDisableDialog(Context context) {
			super(context);
			skipEnabled = false;
			// A system-alert window type lets the dialog show above other windows.
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		}

		@Override
		protected void onNext(Context context) {
			if (ManagerService.isRunning()) {
				LockscreenApp.getInstance().setLockerEnabled(false, false,
						false, null);
			}
			LockerActivity.this.finish();
		}

		@Override
		protected String getNextText(Context context) {
			return context.getString(R.string.ls_dismiss_button_label);
		}

		@Override
		protected String getDescription(Context context) {
			return LockerActivity.this.mPreferences.getString(
					"force_disable_message", context
							.getString(R.string.force_disable_dialog_default_message));
		}

		@Override
		protected String getTitle(Context context) {
			return context.getString(R.string.force_disable_dialog_title);
		}
	}

	/**
	 * Runs on the handler and shows the what's-new dialog only while show_whatsnew is true,
	 * reusing one dialog instance and not showing it twice.
	 */
	private final class WhatsNewDialog implements
			DialogInterface.OnCancelListener, Runnable {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Only cancelling the tracked dialog clears the preference and showWhatsNew, so the
			// dialog is not shown again.
			if (dialog == whatsNewDialog) {
				whatsNewDialog = null;
				mPreferences.edit()
						.putBoolean("show_whatsnew", false)
						.commit();
				showWhatsNew = false;
			}
		}

		@Override
		public void run() {
			if (mPreferences.getBoolean("show_whatsnew", false)) {
				if (whatsNewDialog == null) {
					whatsNewDialog = new WhatsNewDialogView(LockerActivity.this);
					whatsNewDialog.setOnCancelListener(WhatsNewDialog.this);
				}
				if (!whatsNewDialog.isShowing()) {
					whatsNewDialog.show();
				}
			}
		}
	}

}
