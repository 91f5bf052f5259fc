package com.evririo.lockscreen.customization;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.brilerex.plugin.urls.PluginPrefKeys;

/**
 * Service which handles customization (synching).
 * This is the service that triggers the syncing of configuration between the device and the
 * server.
 * 
 * This service will schedule itself, and will be re-scheduled whenever the time has passed or when
 * it is triggered by the CustomizationDelayReceiver with a new sync delay.
 * 
 */
public class CustomizationService extends IntentService {

	/** Holds the last customization server sync time. */
	SharedPreferences customPrefs = null;

	/** Default sync time. */
	private static long defaultEnvRefresh;

	/** determines the time unit that is counted in environment refresh. */
	private static long envRefreshTimeUnit;

	/** SharedPreferences used to store customization data. */
	private SharedPreferences defaultPrefs = null;

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public CustomizationService() {
		super("CustomizationService");
	}

	/**
	 * Creates a new sync alarm intent, using the given action.
	 * 
	 * @param serviceAction The action intent of the new alarm
	 * @param hasExtra Whether to add the connection trigger extra
	 * @return A new sync alarm intent
	 */
	private PendingIntent createSyncIntent(String serviceAction, boolean hasExtra) {
		long envRefresh = defaultPrefs.getLong("envrefresh", defaultEnvRefresh);
		Intent intent = new Intent(this, CustomizationService.class);
		if (hasExtra)
			intent.putExtra("connection_trigger", "after_" + envRefresh + "_minutes");
		intent.setAction(serviceAction);
		return PendingIntent.getService(this, 0, intent, 0);
	}

	/**
	 * Handles an intent to reschedule the sync.
	 * 
	 * @param intent The intent to handle
	 */
	private void handleRescheduleSync(Intent intent) {
		long delayToApply = intent.getLongExtra("sync_delay", -1);
		if (delayToApply != -1) {
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putLong("envrefresh", delayToApply);
			editor.commit();
		}
		cancelSync();

		// Reschedule only if the locker is enabled or a forced disable is set:
		boolean ls = PreferencesActivity.isLockscreenEnabled(this);
		// Get boolean flag if this was a forced disable:
		boolean force_disable = defaultPrefs.getBoolean("force_disable", false);
		if (ls || force_disable) {
			scheduleSync();
		}
	}

	/**
	 * Cancels scheduled customization sync.
	 */
	private void cancelSync() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(createSyncIntent("action_conf_sync", false));
	}

	/**
	 * Schedules a customization sync, according to preferences.
	 */
	private void scheduleSync() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createSyncIntent("action_conf_sync", true);
		long nextSyncTime = computeNextSyncTime();
		am.set(AlarmManager.RTC_WAKEUP, nextSyncTime, pi);
	}

	/**
	 * Compute the time for the next environment refresh, based on the configured refresh time
	 * and the last refresh time.
	 * 
	 * @return The time, in milliseconds, of the next environment refresh
	 */
	private long computeNextSyncTime() {
		long envRefresh = defaultPrefs.getLong("envrefresh", defaultEnvRefresh);
		long lastConnection = getLastConnectionTime();
		long timeDiff = envRefresh * envRefreshTimeUnit; // convert to time
		                                                 // diff in
		                                                 // milis
		return (lastConnection + timeDiff);
	}

	/**
	 * Return the last customization server sync time.
	 * 
	 * @return The last customization server sync time
	 */
	private long getLastConnectionTime() {
		return customPrefs
				.getLong("last_connection_time", -1L);
	}

	/**
	 * Decides whether the sync period has passed since the last connection time.
	 */
	private boolean isTimePassed() {
		return computeNextSyncTime() < System.currentTimeMillis();
	}

	/**
	 * Sets the last customization server sync time.
	 * 
	 * @param lastConn The last customization server sync
	 */
	private void setLastConnectionTime(long lastConn) {
		SharedPreferences.Editor editor = customPrefs.edit();
		editor.putLong("last_connection_time", lastConn);
		editor.commit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
 	public void onCreate() {
		super.onCreate();
		customPrefs = getSharedPreferences("cust_pref", 0);
		defaultEnvRefresh = getResources().getInteger(R.integer.config_customization_env_refresh_default_value);
		envRefreshTimeUnit = getResources().getInteger(R.integer.config_customization_env_refresh_time_unit);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Only runs when assertions are enabled
		assert new CustomizationInitializer(this).clearConnectionTime();
	}

	@Override
 	public void onDestroy() {
		Log.d("CustomizationService", "onDestroy");
		super.onDestroy(); 
	}

	/**
	 * This method is invoked on the worker thread with a request to process. Only one Intent is
	 * processed at a time, but the processing happens on a worker thread that runs independently
	 * from other application logic. So, if this code takes a long time, it will hold up other
	 * requests to the same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you should not call
	 * stopSelf().
	 * 
	 * @param intent
	 *            The value passed to
	 *            {@link android.content.Context#startService(android.content.Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		boolean connectionSuccess = false;
		String serviceAction = intent.getAction();
		boolean isConnReset = intent.getBooleanExtra("reset_connection", false);
		String triggerEvent  = intent.getStringExtra("connection_trigger");
		
		Log.d("CustomizationService", "Waking up with intent: " + intent);
		if (PluginPrefKeys.isNullOrEmpty(serviceAction)) {
			return;
		}

		if (serviceAction.equalsIgnoreCase("action_conf_sync")) {
			boolean isTimePassed = isTimePassed();
            CustomizationService context = CustomizationService.this;
			boolean isConnectionAllowed = ConnectionStateListener.getInstance()
					.isConnectedNow();
			// Check if locker is now, or was enabled:
			boolean lsLocker = PreferencesActivity.isLockscreenEnabled(context);
			Log.d("CustomizationService", "Trigger: " + triggerEvent + "; isTimePassed: "
					+ isTimePassed + "; isConnectionReset: " + isConnReset
					+ "; isConnectionAllowed: " + isConnectionAllowed
					+ "; lockerEnabled: " + lsLocker);
			// Should connect only if connection is allowed and if locker is enabled or there was
			// a forced connection reset:
			if (isConnectionAllowed && (isConnReset || (lsLocker && isTimePassed))) {
				// connect
				ConfigServerConnection configServerConnection = new ConfigServerConnection(
						CustomizationService.this);
				connectionSuccess = configServerConnection.connect(triggerEvent);
				setLastConnectionTime(System.currentTimeMillis());
			}

			if (connectionSuccess == false) {
				new ConfigServerConnection(this).useDefaultConfiguration();
				if (ConfigServerConnection.firstRun) { 
					// First run: set last connection time to now in order to have a default setup.
					setLastConnectionTime(System.currentTimeMillis());
				} else {
					// if connection failed because connection is not allowed - log it..
					if (isTimePassed && !isConnectionAllowed) {
						AnalyticsTracker.getInstance(CustomizationService.this).trackConnectionFailed("Time passed and connection not allowed");
					} else if (!isConnectionAllowed) {
						AnalyticsTracker.getInstance(CustomizationService.this).trackConnectionFailed("Connection not allowed - no connectivity.");
					}
				}
			}
			scheduleSync();
		} else if (serviceAction.equalsIgnoreCase("action_cancel_conf_sync")) {
			cancelSync();
		} else if (serviceAction.equalsIgnoreCase("reschedule_sync")) {
			handleRescheduleSync(intent);
		}
	}
}
