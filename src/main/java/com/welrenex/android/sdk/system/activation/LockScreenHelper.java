/*
 * Configures the lock screen library when the app includes it. It enables the lock screen, adds
 * shortcuts fetched from the lock screen settings URL, and sets a background image downloaded from
 * the background URL. Both URLs come from ApiUrlBuilder's shared instance. Nothing happens when
 * the library class is missing or another locker app is already installed.
 */
package com.welrenex.android.sdk.system.activation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evririo.lockscreen.Lockscreen;
import com.welrenex.android.sdk.system.network.ApiClient;
import com.welrenex.android.sdk.system.network.ApiResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenHelper {
	public static String TAG = "LockScreenUtils"; 
	
	/**
	 * The settings request and the blocking HttpURLConnection download both run on the calling
	 * thread. Android refuses network access on the main thread, so this must be called from a
	 * background thread.
	 */
	public static final void setupLockScreen( final Context context ) {
		boolean lsClassExists = true;
		try {
			// Loading the class by name tests whether the library is on the classpath. When it
			// isn't, the flag turns false instead of the method failing.
			Class.forName( "com.evririo.lockscreen.Lockscreen" );
		} catch ( ClassNotFoundException cnfe ) {
			lsClassExists = false;
		}
		
		if ( lsClassExists )  {
			final Lockscreen ls = Lockscreen.getInstance();
			final boolean otherLockerExists = ls.isOtherLockerAlreadyInstalled();
			
			if ( !otherLockerExists ) {
				if ( !ls.isEnabled() ) {
					ls.setEnabled( true );
				}
				try {
			        // fetchShortcuts returns null for a non-200 reply or a missing
			        // lockScreenShortcuts key, and then no shortcuts are added. A JSONException
			        // stops adding shortcuts, but the background step still runs.
			        ArrayList<HashMap> shortcutSharedPreferencesList = fetchShortcuts( context );
			        if ( shortcutSharedPreferencesList != null ) {
			            for ( int i=0; i < shortcutSharedPreferencesList.size(); i++ ) {
			                HashMap hMap = shortcutSharedPreferencesList.get(i);
			                // Keys the element lacked give null here. A null category is skipped
			                // below, while null app name, package or image values go to
			                // setShortcut unchanged.
			                String imageUrl = (String) hMap.get("imageUrl");
			                String packageName = (String) hMap.get("packageName");
			                String appName = (String) hMap.get("appName");
			                String category = (String) hMap.get("category");
			                // The category must exactly match a SettableCategory constant name.
			                // Enum.valueOf throws on an unknown or missing name; such an entry is
			                // skipped.
			                Lockscreen.SettableCategory sc;
			                try {
			                    sc = Lockscreen.SettableCategory.valueOf( category );
			                } catch ( IllegalArgumentException | NullPointerException e ) {
			                    continue;
			                }
			                ls.setShortcut( appName , packageName, imageUrl, sc );
			            }
			        }
				} catch ( JSONException jsone ) {
				    jsone.printStackTrace();
			    }
			
				// Runs even when fetching shortcuts failed. A null bitmap leaves the current
				// background unchanged.
				final Bitmap backgroundBitmap =  fetchBackgroundBitmap( context );
				if ( backgroundBitmap != null ) {
					ls.setBackground( backgroundBitmap );
				}
			}
		}
	}
	
	
	/**
	 * Returns one map per element of lockScreenShortcuts, holding only the keys that element has.
	 * For example, {"appName":"Mail","category":"X"} gives a map without packageName or imageUrl.
	 * Returns null for a non-200 status or when the array is missing.
	 */
	private static ArrayList<HashMap> fetchShortcuts( final Context context) throws JSONException {
		final ApiClient client = new ApiClient( context );
		final String lockScreenSettingsUrl = ApiUrlBuilder.getInstance(context).getLockScreenSettingsUrl();
		new StringBuilder( "LockScreen Settings path : " ).append( lockScreenSettingsUrl );
		
        final ApiResponse response = client.get( lockScreenSettingsUrl );
        if ( response.getStatusCode() == 200 ) {
            JSONObject jsonResponse = response.getJson();
            if (jsonResponse.has( "lockScreenShortcuts" )) {
                JSONArray lockScreenShortcutsObj = jsonResponse.getJSONArray( "lockScreenShortcuts" );
                
                ArrayList<HashMap> shortcutSharedPreferencesList =  new ArrayList<HashMap>();
                for (int i = 0; i < lockScreenShortcutsObj.length(); i++) {
                    JSONObject jsonObject = (JSONObject) lockScreenShortcutsObj.get(i);
                    new StringBuilder( "jsonObject ***:" ).append( jsonObject );
                    final HashMap shortcutHashMap =  new HashMap();
                    if (jsonObject.has("appName")) {
                    	shortcutHashMap.put("appName", jsonObject.getString("appName"));
                    }
                    if (jsonObject.has("packageName")) {
                    	shortcutHashMap.put("packageName", jsonObject.getString("packageName"));
                    }
                    if (jsonObject.has("imageUrl")) {
                    	shortcutHashMap.put("imageUrl", jsonObject.getString("imageUrl"));
                    }
                    if (jsonObject.has("category")) {
                    	shortcutHashMap.put("category", jsonObject.getString("category"));
                    }
                    
                    shortcutSharedPreferencesList.add( shortcutHashMap );
                }
                return shortcutSharedPreferencesList;
            }
        }
		return null;
	}
	
	/**
	 * Downloads the background image for the Lock Screen.
	 * @return the image, or null if it could not be loaded.
	 */
	private static Bitmap fetchBackgroundBitmap(Context context) {
		final ApiUrlBuilder apiUrlBuilder = ApiUrlBuilder.getInstance(context);
		final String lockScreenBackgroundUrl = apiUrlBuilder.getLockScreenBackgroundUrl();
		new StringBuilder( "LockScreen Background path : " ).append( lockScreenBackgroundUrl );
		Bitmap bitmap = null;
		
		HttpURLConnection connection = null;
		try {

			// Any exception, such as a malformed URL or an I/O error, is swallowed and gives null.
			// A status other than 200 also gives null, and decodeStream returns null for data it
			// can't decode.
			URL url = new URL( lockScreenBackgroundUrl );
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);

			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream input = connection.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(input);
				} finally {
					input.close();
				}
			}
		} catch (Exception exp) {
		} finally {
			// Runs on every path once the connection is opened, including after an exception.
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return bitmap;
	}
}
