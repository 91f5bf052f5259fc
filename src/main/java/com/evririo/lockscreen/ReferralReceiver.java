/*
 * Handles the install-referrer broadcast at most once, using a flag in its own preferences file
 * that is set before any parsing. The raw referrer is saved to utm_prefs, and recognised utm
 * parameters are copied there as separate entries. Once they are saved, an analytics event is sent
 * and ReferralTask runs on a new thread.
 */
package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evririo.lockscreen.customization.ConfigServerConnection;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

public class ReferralReceiver extends BroadcastReceiver {

    /**
     * Marks that the install referrer has already been handled.
     */
    private static final String utmReceivedKey = "is_received_utm_before_" + LockerActivity.class.getPackage().getName();

    public static final String[] utmParamNames = new String[]{"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};

	@Override
	public void onReceive(Context context, Intent intent) {

        //Handle the install referral broadcast only once
        SharedPreferences onceRIMPrefs = context.getSharedPreferences(utmReceivedKey, Context.MODE_PRIVATE);
        boolean rimState = onceRIMPrefs.getBoolean(utmReceivedKey, false);
        // Other actions, and any repeat once the flag is stored, return before anything is
        // written.
        if(!intent.getAction().equals("com.android.vending.INSTALL_REFERRER") || rimState){
            return;
        }
        // The flag is committed first, so a later failure or early return still counts as handled.
        SharedPreferences.Editor onceRIMEditor = onceRIMPrefs.edit();
        onceRIMEditor.clear();
        onceRIMEditor.putBoolean(utmReceivedKey, true);
        onceRIMEditor.commit();

        Log.d("ReferrerIM", "Receive referrer");
    	SharedPreferences settings = context.getSharedPreferences("utm_prefs", Context.MODE_PRIVATE);
    	
		// Touch the extras so that a malformed bundle is detected here
		try {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// containsKey forces the bundle to be unparcelled; a bad bundle throws here and
				// the broadcast is dropped.
				extras.containsKey(null);
			}
		} catch (Exception e) {
			return;
		}

		String referrer = intent.getStringExtra("referrer"); // get without trying to decode
		if (referrer != null && referrer.length() != 0) {
            Log.d("ReferrerIM", "Get referrer : " + referrer + ";");
	    	SharedPreferences.Editor prefEditor = settings.edit();
	    	prefEditor.clear(); 
             prefEditor.putString("referrer_data", referrer); 
	    	referrer = Uri.decode(referrer);
        if(intent.getData() != null && intent.getData().getPath() != null){
             // When the intent carries a data path, that path replaces the raw referrer as
             // referrer_data.
             prefEditor.putString("referrer_data", intent.getData().getPath()); 
             Log.d("ReferrerIM", "referrer_data = " + intent.getData().getPath());
        }
	    	// The decoded referrer is split on & and then on =, and only pairs with exactly one =
	    	// whose key is listed in utmParamNames are stored. For
	    	// utm_source=store&utm_medium=cpc&x=1, utm_source and utm_medium are kept and x is
	    	// skipped.
	    	String[] paramnames = referrer.split("&");
	    	for (String param : paramnames){
	    		if (param.length() > 0){
					String[] tmp = param.split("=");
		    		if (tmp.length == 2) {
						String key = tmp[0], value = tmp[1];
						for (String name : utmParamNames) {
							if (name.equals(key)) {
								prefEditor.putString(key, value);
							}
						}
					}
	    		}
	    	}
        prefEditor.commit();
        Log.d("ReferrerIM", "Success saving into preference!");
        // After the commit the file holds at least referrer_data, so this branch runs for any
        // non-empty referrer.
        if (!settings.getAll().isEmpty()){
            AnalyticsTracker.getInstance(context).trackEmpty();

            new Thread(new ReferralTask(this, context)).start();
        }
		}
		else
			Log.d("ReferrerIM", "Error: couldn't find \"referrer\" extra!");

		
	}
	
	public static class ReferralSettings extends ConfigServerConnection {

		/**
		 * Sends the stored referral to the customization server at once.
		 */
		public ReferralSettings(Context context) {
			super(context);
			connect("install_referrer");
		}

		private static final String TAG = ReferralSettings.class.getSimpleName();
		
	}

}
