package com.brilerex.plugin.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check. isNetworkAvailable keeps its answer for a short time after each check;
 * resetLastCheck moves the time of the last check, e.g. -1 forces a fresh check on the next call.
 */
public class NetworkChecker {

	private static final long CHECK_INTERVAL = 5000L;

	private static NetworkChecker instance = null;

	private static long lastCheck = -1L;

	private boolean lastResult = false;

	public static synchronized NetworkChecker getInstance() {
		if (instance == null) {
			instance = new NetworkChecker();
		}
		return instance;
	}

	public static synchronized void resetLastCheck(long time, Context context) {
		lastCheck = time;
	}

	public boolean isNetworkAvailable(Context context) {
		synchronized (NetworkChecker.class) {
			long now = System.currentTimeMillis();
			if (lastCheck < 0 || now - lastCheck > CHECK_INTERVAL) {
				lastResult = isConnected(context);
				lastCheck = now;
			}
			return lastResult;
		}
	}

	public boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
