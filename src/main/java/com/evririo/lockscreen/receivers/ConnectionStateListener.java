package com.evririo.lockscreen.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.customization.CustomizationService;
import com.evririo.lockscreen.lib.R;

/**
 * A network state listener/detector class.
 * Broadcast receiver that detects network connection and gprs roaming changes, 
 * as to supply a set of method calls that will represent the network status.
 *
 */
public class ConnectionStateListener extends BroadcastReceiver {

	/** The connection state listener instance */
	private static ConnectionStateListener instance = null;
	/** Flag to check weather the connection state listener is running or not. */
	private boolean listening = false;

	/** A notification manager reference */
	private NotificationManager notificationManager = null;
	/** The notification to be sent to the user for roaming*/
	private Notification notification = null;

	/* The last received connectivity state. */
	private boolean connected = false;

	/** A connectivity manager reference. */
	private ConnectivityManager connectivityManager = null;

	/** The context for the application package. */
	private Context mContext = null;  
	/** The preferences needed to be accessed by this object. */
	private SharedPreferences mPreferences;
	/** Preference listener to the roaming preference changes. */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	/**
	 * Private constructor for creating a connection state listener.
	 * @param connectivityManager The telephony manager of the device; not used.
	 * @param context The application context. 
	 */
	private ConnectionStateListener(TelephonyManager connectivityManager,
			Context context) {  
		// Kept for the listener's whole life and used to register and unregister it, so it should
		// be the application context.
		mContext = context;
		this.connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// The same resource string is read by isRoamingAllowed, so the listener and the getter
		// watch the same preference.
		String key = mContext.getString(R.string.setting_data_in_roaming);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		preferenceListener = new RoamingPreferenceListener(this, key);
		// The field keeps a strong reference, since SharedPreferences holds its listeners only
		// weakly. It is never unregistered, so roaming changes still call refreshState after
		// stopListening.
		mPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
	}

	/**
	 * Initialize the connection state listener class.
	 * @param context The application context for which the instance will be initialized.
	 * @return The initialized instance of a connection state listener. 
	 */
	public static ConnectionStateListener initialize(Context context) {
		TelephonyManager connectivityManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each call replaces the instance and registers one more preference listener; the old
		// instance's listener stays registered.
		instance = new ConnectionStateListener(connectivityManager, context);  
		return instance;
	}

	/**
	 * Get that last reference created using the initialize method.
	 * @return The connection state listener instance
	 * @throws IllegalStateException if no instance was initialized before.
	 */
	public static final  ConnectionStateListener getInstance() {
		if (instance == null) {
			throw new IllegalStateException(
					"You must initialize ConnectionStateListener prior to using it.");
		}
		return instance;
	}

	/**
	 * Starts the customization service for the configuration synchronization.
	 */
	private void sendConfigSync() {
		Intent intent = new Intent(mContext, CustomizationService.class);
		intent.setAction("action_conf_sync");
		// Tells the service what triggered this sync.
		intent.putExtra("connection_trigger", "after no connection");
		mContext.startService(intent);
	}

	/**
	 * Updates the roaming notification for the user
	 */
	private void updateRoamingNotification() {
		if (isRoaming()) {
			// The same id is used for notify and cancel, so at most one roaming notification is
			// shown.
			notificationManager.notify(R.id.notification_in_roaming, getNotification());
		} else {
			notificationManager.cancel(R.id.notification_in_roaming);
		}
	}

	/**
	 * Refreshes connection and roaming state when necessary.
	 * Called on state change (connection and/or preferences changed).
	 */
	final void refreshState() {
		// Only a usable connection starts a sync; roaming without permission counts as not
		// connected.
		if (isConnected()) {
			sendConfigSync();			
		}
		// Runs whether or not there is a connection, so the notification is also removed after
		// leaving roaming.
		updateRoamingNotification();
	}

	/**
	 * Checks if the device has a connected network that is not roaming, or roaming is allowed. 
	 * @return <code>true</code> if there is a usable connection, <code>false</code> otherwise
	 */
	private boolean isConnected() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Example: roaming while the setting is off gives false; a connected network that is not
		// roaming gives true.
		return networkInfo != null && networkInfo.isConnected() &&
				(!networkInfo.isRoaming() || isRoamingAllowed());
	}

	/**
	 * Creates the notification in case the user has roaming active.
	 * It opens the preferences screen where the roaming policy can be set.
	 * @return The notification reference for setting the roaming policy
	 */
	private Notification getNotification() {
		// Built once and cached, so the title, text and intent come from the first call only.
		if (notification == null) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
			.setSmallIcon(android.R.drawable.stat_sys_warning)

			.setContentTitle(mContext.getString(R.string.notification_title_in_roaming))
			.setContentText(Lockscreen.getInstance().getMode().getNotificationTextInRoaming(mContext))

			.setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(mContext, PreferencesActivity.class), PendingIntent.FLAG_UPDATE_CURRENT)); 

			notification = builder.getNotification();
		}
		return notification;
	}

	/**
	 * Check if roaming is allowed from the user Preference screen.
	 * @return <code>true</code> if the roaming is enabled for the launcher. 
	 *         <code>false</code> otherwise 
	 */
	public boolean isRoamingAllowed() {
		// Defaults to false, so roaming data stays off until the user enables it.
		return mPreferences.getBoolean(
				mContext.getString(R.string.setting_data_in_roaming), false);
	}

	/**
	 * Returns the current result of {@link #isConnected()}. 
	 * @return Connected state flag.
	 */
	public boolean isConnectedNow() {
		return isConnected();
	}

	/**
	 * Check if network is a cell data and if it is in roaming.
	 * @return If the network is in roaming mode the method will return <code>true</code>
	 * otherwise <code>false</code>.
	 */
	public boolean isRoaming() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Only mobile networks count; a roaming flag on any other type is ignored.
		return networkInfo != null &&
				networkInfo.getType() == ConnectivityManager.TYPE_MOBILE &&
				networkInfo.isConnected() &&
				networkInfo.isRoaming();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra is read as connected.
		boolean connected = !intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

		// Only the change from disconnected to connected refreshes; repeated connected broadcasts
		// do nothing. The field starts false, so the first connected broadcast refreshes.
		if (connected && !this.connected) {
			refreshState();
		}
		// Stored after the check so the comparison above uses the previous state.
		this.connected = connected;
	}

	/**
	 * Start the connection state listener.
	 */
	public synchronized void startListening() {
		// Calling this twice registers the receiver twice. refreshState runs right away so the
		// state is set without waiting for a broadcast.
		mContext.registerReceiver(this, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		refreshState();
		// Set after registering; stopListening unregisters only while this is true.
		listening = true;
	}

	/**
	 * Stops the connection state listener.
	 */
	public synchronized void stopListening() {
		if (listening) {
			mContext.unregisterReceiver(this);
			// The notification is removed because it will no longer be updated.
			notificationManager.cancel(R.id.notification_in_roaming);
			listening = false;
		}
	}
}
