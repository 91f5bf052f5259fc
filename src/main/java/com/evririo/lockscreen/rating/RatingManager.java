package com.evririo.lockscreen.rating;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * A manager class for handling the rating of plugins/themes in the application.
 * <br>
 * It keeps a rate event counter for every package in the shared preferences and sends a message
 * to the given callback once the counter reaches the threshold for the item type.
 */
public class RatingManager {

	/** The RatingManager instance. */
	private static RatingManager instance = null;

	/** The rating shared preferences */
	private SharedPreferences preferences = null;
	
	/** The editor for the rating shared preferences */
	private SharedPreferences.Editor editor = null;

	/**
	 * Constructor for the rating manager class
	 * @param context The package context for which the class is initialized
	 */
	private RatingManager(Context context) {
		// Private file "rate_events"; stopEverything clears this whole file.
		preferences = context.getSharedPreferences("rate_events", Context.MODE_PRIVATE);
		// One editor is shared by every method, and a commit here also writes changes other
		// methods left pending on it.
		editor = preferences.edit();
	}

	/**
	 * Gets the threshold for an item: the maximum counter that the configuration set for its type
	 * (1 plugin, 2 theme, 3 main application). It is 0, so no rating message is sent, until one
	 * is set.
	 * @param itemType The type of the item
	 * @return The threshold for that type of item
	 */
	private int getThreshold(int itemType){
		switch (itemType) {
			case 1: return preferences.getInt("max_counter_for_plugins", 0);
			case 2: return preferences.getInt("max_counter_for_themes", 0);
			case 3: return preferences.getInt("max_counter_for_main_app", 0);
		}
		return 0;
	}

	/**
	 * Gets the key that will save if an item is rated or not into the shared preferences.
	 * The key is of form <code>"is_package_rated_" + packageName</code>
	 * @param packageName The package name for which the key should be retrieved
	 * @return A string representing the key for that package name
	 */
	private String getRatedKey(String packageName){
		return "is_package_rated_"+packageName;
	}

	/**
	 * Gets the counter key for a particular package.
	 * The key is of form <code>"rate_event_counter_" + packageName</code>
	 * @param packageName The package for which the key should be retrieved
	 * @return A string representing the key for that package name
	 */
	private static String getCounterKey(String packageName){
		return "rate_event_counter_"+packageName;
	}

	/**
	 * Gets a {@link RatingManager} instance for the particular package context. 
	 * If the instance is already created it will only return it.
	 * @param context The package context library for which the instance is to be returned
	 * @return A {@link RatingManager} instance for that particular context
	 */
	public static RatingManager getInstance(Context context){
		// Not synchronized; later calls ignore their context and return the instance built from
		// the first one.
		if(instance == null)
			instance = new RatingManager(context);

		return instance;
	}

	/**
	 * Saves a value to the preferences for an {@link Integer} key.
	 * @param key The key used for this operation.
	 * @param value The {@link Integer} value to be saved for that particular key
	 */
	private void saveInt(String key, int value){
		editor.putInt(key, value);
		// commit() writes synchronously and also flushes anything else pending on the shared
		// editor.
		editor.commit();
	}

	/** 
	 * Saves the maximum rate event counter for the plugins using {@link RatingManager#saveInt(String, int)}
	 */
	public void setMaxCounterForPlugins(int value) {
		saveInt("max_counter_for_plugins", value);		
	}

	/** 
	 * Saves the maximum rate event counter for the themes using {@link RatingManager#saveInt(String, int)}
	 */	 
	public void setMaxCounterForThemes(int value) {
		saveInt("max_counter_for_themes", value);
	}

	/** 
	 * Saves the maximum rate event counter for the main application using {@link RatingManager#saveInt(String, int)}
	 */	
	public void setMaxCounterForMainApp(int value){
		saveInt("max_counter_for_main_app", value);
	}

	/**
	 * Marks the package as rated and resets the counters.
	 * @param packageName The package name that will be marked as rated.
	 */
	public void markPackageRated(String packageName){
		editor.putBoolean(getRatedKey(packageName), true);

		// The rated flag gets no commit of its own; the commit in resetCounters writes it along
		// with the zeroed counters, so this call must follow the put.
		resetCounters();
	}

	/**
	 * <p>Adds a rate event for a package.</p>
	 * <p>Every package has a distinct key for keeping track of its counter and of whether it is already 
	 * rated or not.</p>
	 * <p>Once the counter reaches the threshold, a message with the package and item name is sent
	 * to the callback. Nothing happens if the package is rated, rating was stopped or the threshold is 0.</p>
	 * @param pluginName The package name to which the rating is to be applied
	 * @param displayName The item name sent with the rating message
	 * @param itemType The type of value to be rated
	 * @param callback Receives the rating message
	 */
	public void addEvent(CharSequence pluginName, CharSequence displayName, final int itemType, final Handler.Callback callback){
		Log.d("RatingManager", "addEvent(" + pluginName + ", " + displayName + ", " + itemType + ")");

		String key = getCounterKey(pluginName.toString());
		int value = preferences.getInt(key, 0);
		// A threshold of 0 (none set for the type) takes the first branch below.
		int MAX_COUNTER = getThreshold(itemType);

		boolean isRated = preferences.getBoolean(getRatedKey(pluginName.toString()), false);
		boolean stopEverything = preferences.getBoolean("stop_everything", false);

		Log.d("RatingManager", "Current value for key: " + key + " is: " + value);
		Log.d("RatingManager", "Current threshold for item : " + itemType + " is: " + MAX_COUNTER);
		Log.d("RatingManager", "is package: " + pluginName + " rated already: " + isRated);
		Log.d("RatingManager", "Did user clicked the 'Do not show again' button: " + stopEverything);



		if(isRated == true || stopEverything == true || MAX_COUNTER == 0) {
			Log.w("RatingManager", "The Package was already rated or user clicked the 'Do not show again' button or threshold = 0.");
		} else if((value + 1 >= MAX_COUNTER)) {

			// Reached when the next event would hit the threshold, e.g. stored 4 with threshold 5.
			// The counter is neither raised nor reset here, so every later event sends again until
			// the package is marked rated or counters are reset.
			Message msg = Message.obtain();
			// The callback receives what 1 with the keys package_name and item_name; handlers must
			// read these same keys.
			msg.what = 1;
			Bundle data = new Bundle();
			data.putString("package_name", pluginName.toString());
			data.putString("item_name", displayName.toString());
			Log.d("RatingManager", "Sending message with package: " + data.getString("package_name")
					+ "\nand item name: " + data.getString("item_name"));
			msg.setData(data);
			// Runs synchronously on the caller's thread; nothing is posted to a message queue.
			callback.handleMessage(msg);
		} else {
			// Below the threshold the counter just grows, e.g. stored 2 with threshold 5 saves 3.
			editor.putInt(key, value+1);
			editor.commit();
		}

		// Default -1 only shows in the log that no counter is stored for the key.
		Log.d("RatingManager", "After addEvent, value for key: " + key + " is: " + preferences.getInt(key, -1));

	}

	/** 
	 * Resets all the rate event counters to 0.
	 */
	public void resetCounters() {
		Log.d("RatingManager", "resetCounters()");
		
		// Only keys already stored are visited, so a package with no counter yet gets none
		// written.
		Map<String, ?> shareKeys = preferences.getAll();

		Set<String> keys = shareKeys.keySet();
		Iterator<String> keyIterator = keys.iterator();
		while(keyIterator.hasNext()){
			String key = keyIterator.next();
			// The prefix must match getCounterKey; rated flags and the max counters keep their
			// values.
			if(key.startsWith("rate_event_counter_")){
				editor.putInt(key, 0);
			}
		}		
		editor.commit();
	}

	/** Clear everything and refuse any further rating of packages */
	public void stopEverything(){
		// The editor applies clear() before any put in the same commit, so stop_everything
		// survives while every counter, rated flag and max value is erased.
		editor.clear();
		editor.putBoolean("stop_everything", true);
		editor.commit();
	}
}
