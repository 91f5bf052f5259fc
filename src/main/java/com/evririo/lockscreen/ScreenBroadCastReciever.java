/*
 * Handles boot, screen-off, screen-on and locker-finish broadcasts. After boot, it turns the
 * locker on or off according to the saved enable preference. When the screen turns off and no call
 * is active, it posts a LockerLaunchTask to the front of the main queue so LockerActivity starts
 * right away. Screen-on events are passed to analytics. The telephony manager, handler and launch
 * task are created once per receiver instance from the application context.
 */
package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.simstate.SimStateUpdater;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenBroadCastReciever extends BroadcastReceiver {
	
	private static final String TAG = ScreenBroadCastReciever.class.getSimpleName();
	
	private static boolean bootCompleted = false;
	/**
	 * Starts as true. consumeScreenOnPending returns true only for the first caller and false
	 * after that.
	 */
	private static AtomicBoolean screenOnPending = new AtomicBoolean(true);

	private TelephonyManager telephonyManager = null;
	private Handler handler = null;
	private LockerLaunchTask screenOffTask = null;
	
	public static boolean consumeScreenOnPending() {
		return screenOnPending.getAndSet(false);
	}
	
	private void initDependencies(Context context) {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		if (handler == null) {
			handler = new Handler(context.getMainLooper());
		}
		
		if (screenOffTask == null) {
			screenOffTask = new LockerLaunchTask(context);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG, intent.getAction());

		// Using the application context keeps the cached LockerLaunchTask from holding a
		// shorter-lived context.
		Context ctx = context.getApplicationContext();
		
		initDependencies(ctx);

		String action = intent.getAction();
		if (action != null) {
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				SimStateUpdater.updateSimState(context, true, true, false);
				
				LockscreenApp lockscreen = null;
				try {
					lockscreen = LockscreenApp.getInstance();
				} catch (IllegalStateException e) {
					// Returns early if the app singleton has not been built yet, since the locker
					// cannot be configured without it.
					return;
				}
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				boolean enabled = prefs.getBoolean(context.getString(R.string.setting_enable_lockscreen_pref_key), true);
				// The same flag is used to enable the locker, run a sync and trigger a network
				// lookup.
				lockscreen.setLockerEnabled(enabled, enabled, enabled, "after_boot");
				bootCompleted = true;
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// The locker is not launched while a call is ringing or in progress.
				if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
					// Send me to the front of the queue please...
					handler.postAtFrontOfQueue(screenOffTask);
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				AnalyticsTracker.getInstance(LockscreenApp.getInstance().getContext()).trackScreenOn();
			} else if(action.equalsIgnoreCase("com.evririo.lockscreen.locker_finish")) {
				bootCompleted = false;
			}
		}
	}
}
