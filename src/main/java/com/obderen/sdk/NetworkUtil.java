package com.obderen.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks. isConnected needs a connected network; isOnline also accepts one that is
 * still connecting.
 */
class NetworkUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isOnline(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnectedOrConnecting();
	}
}
