package com.evririo.lockscreen.utils;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.ShortcutItem;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A grab bag of interesting functionality that's not really positioned
 * under any OOP paradigm 
 */
public class AppUtils {
	private static final String TAG = AppUtils.class.getSimpleName();

	/**
	 * Throws only when assertions are enabled; otherwise the private access alone prevents
	 * construction.
	 */
	private AppUtils() {
		assert false : "this is uninstantiatable utility class";
	}
		
	/**
	 * A helper method that returns an intent for the home screen
	 */
	public static Intent homeIntent() {
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK lets the intent be started from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Updates the list with app shortcuts if any of the packages are missing
	 */
	public static void addMissingApps(
			List<ShortcutItem> origApps,
			List<ShortcutItem> tempShortcutList) {

		// Items of origApps whose package is not in tempShortcutList are appended to it. Entries
		// with a null package or isEmpty() never match, so they are always appended.
		for (ShortcutItem pack : origApps) {
			boolean appFound = false;
			for (ShortcutItem shortcut : tempShortcutList) {
				if (pack.getPackageName() != null
						&& !pack.isEmpty() && pack.getPackageName().equals(
								shortcut.getPackageName())) {
					appFound = true;
				}
			}

			if (!appFound) {
				tempShortcutList.add(pack);
			}

		}
	}

	/**
	 * Logs the caller of the public method this method is 
	 * called from
	 * @param format a message
	 * @param args arguments
	 */
	public static boolean logCaller(String format, Object... args) {
		// Uses a fixed stack depth, so this must be called directly from the method to be logged;
		// an extra wrapper shifts the logged frame.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
		// The greedy regex strips everything up to the last dot, so
		// com.evririo.lockscreen.utils.BufferedDispatcher is tagged BufferedDispatcher.
		Log.d(caller.getClassName().replaceFirst("^.*\\.", ""), 
				caller.getMethodName() + " => " + String.format(format, args));
		// Always true, so the call can sit inside an assert and run only when assertions are
		// enabled.
		return true;
	}

	/**
	 * boolean is LockScreen enabled
	 */
	public static boolean isLockscreenEnabled(Context context) {
		// False when the preference was never written.
		return PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(context
						.getString(R.string.setting_enable_lockscreen_pref_key),
						false);
	}

	/**
	 * Return true only once (first run on device)
	 */
	public static boolean isFirstRun(Context context) {
		final Context appContext = context.getApplicationContext();
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		// Flips the flag on the first read, so every later call returns false, from any Context,
		// since the application context's default preferences are used.
		final boolean firstRun = preferences.getBoolean(
				"first_time_started_", true);
		if (firstRun) {
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("first_time_started_", false);
			editor.commit();
		}
		return firstRun;
	}

	/**
	 * Load apps data from DB
	 */
	public static synchronized List<ShortcutItem> loadAppList(Context context) {
		List<ShortcutItem> newAppList = null;

		ShortcutDatabase itemDB = new ShortcutDatabase(context);
		if (itemDB != null) {
			// The result holds Apps shortcuts first, then Camera, then Text.
			newAppList = itemDB.getShortcutsByCategory(PanelCategory.Apps);
			newAppList.addAll(itemDB.getShortcutsByCategory(PanelCategory.Camera));
			newAppList.addAll(itemDB.getShortcutsByCategory(PanelCategory.Text));
		}
		return newAppList;
	}
	
	/**
	 * Stored entries come first, then the resource defaults; duplicates between the two are kept,
	 * and empty slots below total_white_app are skipped.
	 */
	public static ArrayList<String> getWhiteAppList(Context context) {
		String item;
		ArrayList<String> result = new ArrayList<String>();
		SharedPreferences sharedPreferences = context.getSharedPreferences("white_app_list", Context.MODE_PRIVATE);
		int size = sharedPreferences.getInt("total_white_app", 0);
		for (int i = 0; i < size; i++) {
			item = sharedPreferences.getString("white_app"+ i, null);
			if (item != null) {
				result.add(item);
			}
		}
		
		// get default list 
		String[] defaultWhiteList = context.getResources().getStringArray(R.array.notification_white_list);
		for (int i = 0; i < defaultWhiteList.length; i ++) {
			result.add(defaultWhiteList[i]);
		}
		return result;
	}
	
	/**
	 * Return a string of user installed packages
	 * with comma as the separator
	 */
	public static String getUserInstalledPackages(Context context) {
		StringBuilder packages = new StringBuilder();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedApps = pm.getInstalledPackages(0);
		for (int i = 0; i < installedApps.size(); i++) {
			PackageInfo installedApp = installedApps.get(i);
			// Packages flagged FLAG_SYSTEM are left out, and updated system apps still carry that
			// flag.
			boolean isSystem = (installedApp.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if(isSystem != true) {
				String packageName = installedApp.packageName;
				packages.append(packageName + ",");
			}
		}
		// Drops the trailing comma, so packages a and b give "a,b"; no user packages give an empty
		// string.
		if(packages.length() != 0) {
			packages.deleteCharAt(packages.length() - 1);
		}
		return packages.toString();
	}

	public static String readDefaultJson(Context context) {
		String result = null;
		try {
			InputStream is = context.getResources().openRawResource(
					Lockscreen.getInstance().getMode().getDefaultJson());

			int size = is.available();
			// Read the entire resource into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			result = new String(buffer);
		} catch (IOException e) {
			// I/O failures reach callers as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
		return result;
	}

	public static Bundle getMetaData(Context context) {
		Bundle meta;

		try {
			final PackageManager pm = context.getPackageManager();
			final String packageName = context.getPackageName();
			ApplicationInfo app = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);

			// metaData is null when the manifest declares none, which is handled below.
			meta = app.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: "
					+ e.getMessage());
			meta = null;
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: "
					+ e.getMessage());
			meta = null;
		}

		// Callers always get a Bundle, empty when nothing could be read.
		if (meta == null) {
			meta = new Bundle();
		}
		return meta;
	}
	
	public static Intent buildMarketIntent(String marketId) {
		Intent intent;
		try {
			final Uri uri = Uri.parse("market://details?id=" + marketId);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		} catch (Exception e) {
			final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + marketId);
			intent = new Intent(Intent.ACTION_VIEW, uri);			
		}
		// NEW_TASK lets the intent be started from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	
	 /**
	  * a basic alternative to ArrayUtils (part of commons.lang jar)
	  * @param object - the string to look for
	  * @param packageNames
	  * @return true if contains
	  */
	public static boolean containsIgnoreCase(String object, String[] packageNames) {
		boolean contains = false;
		// A null string, a null array or an empty array give false; matching ignores case.
		if (object != null && packageNames != null && packageNames.length > 0) {
			for (int i = 0; i < packageNames.length; i++) {
				if (object.equalsIgnoreCase(packageNames[i])) {
					contains = true;
				}
			}
		}
		return contains;
	}
	
	public static Drawable getAppDrawable(final String packageName, final Context context) {
		Drawable d = null;
		// Returns null when the panels helper is not yet available or has no shortcut for the
		// package.
		if (context != null && packageName != null && LockerActivity.getPanelsHelper() != null) {
			ShortcutItem shortcutItem = LockerActivity.getPanelsHelper().findCachedItem(packageName);
			if (shortcutItem != null) {
				d = shortcutItem.getDrawable();
			}
		}
		return d;
	}

	/**
	 * Adds the application infos that are missing from the cached application list  
	 * @param origCachedApplicationInfoList
	 * @param packageInstallApplicationInfoList
	 */
	public static void addMissingApplicationInfos(
			List<ApplicationInfo> origCachedApplicationInfoList,
			List<ApplicationInfo> packageInstallApplicationInfoList) {

		// Either list null makes this a no-op. Matching ignores case, and items are added to the
		// cached list, so later entries of the install list are checked against them too.
		if (origCachedApplicationInfoList == null || packageInstallApplicationInfoList == null) {
			return;
		}
		for (int packageCounter = 0; packageCounter < packageInstallApplicationInfoList.size(); packageCounter++) {

			boolean appFound = false;
			ApplicationInfo packApp = packageInstallApplicationInfoList
					.get(packageCounter);

			for (int cachedCounter = 0; cachedCounter < origCachedApplicationInfoList
					.size(); cachedCounter++) {

				ApplicationInfo cacheApp = origCachedApplicationInfoList
						.get(cachedCounter);

				if (cacheApp.packageName.equalsIgnoreCase(packApp.packageName)) {
					appFound = true;
					break;
				}
			}

			// we didn't find this object, add it
			if (!appFound)
				origCachedApplicationInfoList.add(packApp);
		}
	}

	public static Typeface getTypefaceRes(final Context context, final int res) {
		return loadTypeface(context, context.getString(res));
	}

	/**
	 * Builds a Typeface object from an asset by providing a relative path
	 *
	 * @param assetName The relative path to the asset, relative to the app root
	 * @return A Typeface with the asset name or default Typeface if not found
	 */
	public static Typeface loadTypeface(final Context context, final String assetName) {
		try {
			// Any failure, such as a missing asset, falls back to the default typeface instead of
			// throwing.
			return Typeface.createFromAsset(context.getAssets(), assetName);
		} catch (Exception e) {
			return Typeface.DEFAULT;
		}
	}

	/**
	 * Replacement for Collections.newSetFromMap on those installations neglecting
	 * to implement android.os.Build.VERSION_CODES.GINGERBREAD.
	 *
	 * @param map The empty map to back the set with
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static <E> Set<E> newSetFromMap(Map<E, Boolean> map) {
		Set<E> rval;
		// From API 9 on, the platform method is used; below that the map must be empty or
		// IllegalArgumentException is thrown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			rval = Collections.newSetFromMap(map);
		} else if (map.isEmpty()) {
			rval = new MapBackedSet<E>(map);
		} else {
			throw new IllegalArgumentException();
		}
		return rval;
	}


	/**
	 * Formats the timestamp in logcat format
	 * @param timestamp a timestamp in msec
	 * @return dd-MM-yyyy kk:mm:ss of the timestamp
	 */
	public static String formatTimestamp(long timestamp) {
		return DateFormat.format("dd-MM-yyyy kk:mm:ss", timestamp).toString();
	}

	/**
	 * Names are compared ignoring case, and a new name is stored at index total_white_app before
	 * the count is raised; with 2 entries it goes to white_app2 and the count becomes 3.
	 */
	public static synchronized void addWhiteApp(Context context, String packageName) {
		String preName = "white_app";
		String totalCount = "total_white_app";
		if (packageName != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("white_app_list", Context.MODE_PRIVATE);
			SharedPreferences.Editor shareEditor = sharedPreferences.edit();
			int size = sharedPreferences.getInt(totalCount, 0);
			
			// if package name already exists, return
			for (int i = 0; i < size; i ++) {
				String item = sharedPreferences.getString(preName + i, null);
				if (item.equalsIgnoreCase(packageName)) {
					return;
				}
			}
			
			
			// not exists, add it
			String key = preName + size;
			shareEditor.putString(key, packageName);
			shareEditor.remove(totalCount);
			shareEditor.commit();
			shareEditor.putInt(totalCount, size + 1);
			shareEditor.commit();
		}
	}
	
	/**
	 * True while MissedNotificationTracker is not among the enabled accessibility services, so the
	 * user still has to switch it on in the system settings.
	 */
	public static boolean needsAccessibilityPermission(Context context) {
		String enabled = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		String service = new ComponentName(context, MissedNotificationTracker.class).flattenToString();
		return enabled == null || !enabled.contains(service);
	}

	/**
	 * Unlike addWhiteApp, this match is case sensitive and also covers the resource defaults.
	 */
	public static boolean isWhiteApp(Context context, String pack) {
		ArrayList<String> whiteAppList = AppUtils.getWhiteAppList(context);
		return whiteAppList.contains(pack);
	}
}
