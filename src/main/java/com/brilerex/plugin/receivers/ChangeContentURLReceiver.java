package com.brilerex.plugin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.brilerex.plugin.network.NetworkChecker;
import com.brilerex.plugin.urls.PluginPrefKeys;

/**
 * Stores the content server url received with a configuration change broadcast
 * and requests a data sync when it differs from the saved one.
 */

public class ChangeContentURLReceiver extends BroadcastReceiver {
	private SharedPreferences prefs = null;

	private String getSavedUrl(){
		return prefs.getString("contentserverurl", null);
	}
	
	private void sendDataSyncBroadcast(Context context){
		context.sendBroadcast(new Intent("data_sync"));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ChangeContentURLReceiver", "onReceive");
		String act = intent.getAction();

		if(act == null){
			Log.d("ChangeContentURLReceiver","Action is null.");
			return;
		}
		
		if(act.equalsIgnoreCase("action_config_changed")){
			prefs = context.getSharedPreferences("livescreen_prefs", Context.MODE_PRIVATE);
			String reservedUrl = getSavedUrl();
			
			String urlFromEnv = intent.getStringExtra("contentserverurl");
			Log.d("ChangeContentURLReceiver", "reservedUrl: " + reservedUrl);
			Log.d("ChangeContentURLReceiver", "urlFromEnv (updated url): " + urlFromEnv);
			
			if(PluginPrefKeys.isNullOrEmpty(urlFromEnv)){
				return;
			}
			
			if(!PluginPrefKeys.isNullOrEmpty(reservedUrl)){
				if (reservedUrl.equalsIgnoreCase(urlFromEnv)){
					return;		
				}
			}
			
			NetworkChecker.resetLastCheck(-1L, context);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putString("contentserverurl", urlFromEnv);
			editor.commit();

			sendDataSyncBroadcast(context);
		}
	}
}
