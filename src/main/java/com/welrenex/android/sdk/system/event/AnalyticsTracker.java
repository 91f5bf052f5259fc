/*
 * Builds tracking events, turns them into log URLs and hands them to the shared LogQueue for
 * sending. One tracker per app name is kept in a static map. Its constructor loads and flushes the
 * queue, opens three preference stores and records a session id and start time. When no
 * advertising id is cached and Play services report success, it sets fetchingAdId and starts
 * AdIdFetcher. Until AdIdHandler clears that flag, track() parks URLs in the wait queue without
 * the id fields, which the handler appends later. Otherwise track() reads the id from the common
 * prefs, then queues and flushes at once.
 */
package com.welrenex.android.sdk.system.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class AnalyticsTracker {

	private static final String TAG = AnalyticsTracker.class.getSimpleName();
	private static String commonPrefsName = "com.welrenex.android.sdk.system.analytics.tracking.COMMON";
	private static String unifiedLoggerSdkPrefsName = "com.welrenex.android.sdk.system.analytics.tracking.UNIFIED_LOGGER_SDK";
	private static String unifiedLoggerConsumerPrefsName = "com.welrenex.android.sdk.system.analytics.tracking.UNIFIED_LOGGER_CONSUMER";

	/**
	 * Maps an app name to its tracker. getInstance reads it without holding a lock.
	 */
	private static HashMap trackers = new HashMap();
	/**
	 * Session start times are formatted to the minute with a literal Z in UTC, so seconds are
	 * dropped.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Keyed by app name. Each value is a map of fields merged into every event this tracker
	 * builds, starting with sessionId and sessionStart.
	 */
	private Map sessionFields;

	SharedPreferences commonPrefs;
	private SharedPreferences unifiedPrefs;
	private SharedPreferences consumerPrefs;

	Context context;
	private String appName;
	LogQueue logQueue;
	Handler adIdHandler; 
	/**
	 * True from the start of an advertising id fetch until AdIdHandler answers. It decides whether
	 * track() sends an event now or holds it in the wait queue.
	 */
	volatile boolean fetchingAdId;
	/**
	 * Only the constructor and AdIdHandler set this. track() reads the id from the prefs, not from
	 * this field.
	 */
	String adId = null;
	/**
	 * Created with every tracker, but started only by the constructor when no id is cached.
	 */
	Runnable adIdFetcher = new AdIdFetcher(this);
	private AnalyticsTracker(Context context, String appName) {

		this.context = context;

		// Loads any queue saved to file when the singleton is first used, then tries to send
		// pending URLs before this tracker adds its own.
		logQueue = LogQueue.getInstance();
		logQueue.getQueue(context);
		logQueue.flushQueue(context);

		this.appName = appName;
		this.sessionFields = new HashMap();
		// The inner map for this tracker's own app name; setSessionFields and track() read only
		// this key.
		sessionFields.put(this.appName, new HashMap());
 
		commonPrefs = context
				.getSharedPreferences(commonPrefsName,
						Context.MODE_PRIVATE);
		unifiedPrefs = context.getSharedPreferences(
				unifiedLoggerSdkPrefsName, Context.MODE_PRIVATE);
		consumerPrefs = context
				.getSharedPreferences(unifiedLoggerConsumerPrefsName,
						Context.MODE_PRIVATE);

		// setup unique sessionId
		((Map) this.sessionFields.get(this.appName)).put("sessionId", UUID
				.randomUUID().toString());
		((Map) this.sessionFields.get(this.appName)).put("sessionStart", AnalyticsTracker.dateFormat
				.format(Long.valueOf(new Date().getTime())));
	
		// Still null at this point, since the field starts null; the branch really depends on the
		// cached pref lookup below.
		if (adId == null) {
			// A cached value, including "Not Available" from an earlier run, skips both the
			// handler and the fetch.
			adId = commonPrefs.getString("adId", null);
			if (adId == null) {
				// Created only when no id was cached, and before the fetcher starts: the fetcher
				// posts its result to this handler.
				adIdHandler = new AdIdHandler(this, Looper.getMainLooper());

				try {
					// If the Play services class is missing, the trace is printed, adId stays null
					// and the flag stays false, so track() falls back to the "Not Available"
					// defaults.
					Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
					// Any status other than SUCCESS is stored as "Not Available"
					// and no thread is started.
					if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
						// Set before the fetcher starts, so track() holds the events from now on.
						fetchingAdId = true;
						new Thread(adIdFetcher).start();
					} else {
						commonPrefs.edit().putString("adId", "Not Available").commit();
						commonPrefs.edit().putString("adIdType", "Not Available").commit();
						adId = "Not Available";
					}
					
				}
				catch(ClassNotFoundException e){
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns the cached tracker for appName, or builds one. On later calls the context is used
	 * only for the flush and is not kept by the tracker.
	 */
	public static AnalyticsTracker getInstance(Context context, String appName) {
		AnalyticsTracker tracker;

		if (trackers.containsKey(appName)) {
			tracker = (AnalyticsTracker) trackers.get(appName);
		} else {
			synchronized (AnalyticsTracker.class) {
				tracker = new AnalyticsTracker(context, appName);
				trackers.put(appName, tracker);
			}
		}

		// Retrying to flush in case of any previous failures
		tracker.logQueue.flushQueue(context);

		return tracker;
	}

	/**
	 * Appends params to logUrl as an encoded query, in map iteration order, with "?" before the
	 * first pair and "&" before the rest. For example, base plus {anxe: "SDK Launch"} gives
	 * base?anxe=SDK+Launch.
	 */
	String buildUrl(String logUrl, Map params) {

		StringBuilder uri = new StringBuilder();
		uri.append(logUrl);

		if (params != null) {
			StringBuilder query = new StringBuilder();
			int i = 0;

			for(Iterator iter = params.keySet().iterator(); iter.hasNext(); ++i) {
				String p = (String) iter.next();
				String v = (String) params.get(p);
				// A null value is sent as the text "null".
				if (v == null) {
					v ="null";
				}
				// Empties the caller's map as it goes. track() passes the event's own params, so
				// that map is empty once the URL is built.
				iter.remove();
				
				try {					
					// A null key makes encode throw. The trace is printed and the key is formatted
					// as "null".
					p = URLEncoder.encode(p,"utf-8");
					v = URLEncoder.encode(v, "utf-8");	
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				String pair = i == 0 ? String.format("?%s=%s", new Object[]{p, v}) : String.format("&%s=%s", new Object[]{p, v});
				query.append(pair);
			}

			uri.append(query.toString());
		}
		return uri.toString();
	}
	
	/**
	 * Older form that always sends to the default log pixel URL.
	 */
	@Deprecated
	public synchronized void track(Context context, String eventName,
			Map params, String section) {
		track(context, eventName, params, section, null);
	}

	/**
	 * Builds one event and routes its URL. Fields are filled first-set-wins: event defaults, then
	 * session fields, then saved prefs (both stores for "AnchoSDK", consumer only otherwise), then
	 * the ad id. Partner params come last and overwrite any of them. This uses the same tracker
	 * lock that AdIdHandler holds when it clears the flag and releases the wait queue.
	 */
	public synchronized void track(Context context, String eventName,
			Map params, String section, String logUrl) {
		try {
			// A null section falls back to the full class name of the context passed in, such as
			// an activity's.
			String trackSection = section == null ? context.getClass().getName() : section;

			CommonMobileEvent currentEvent = EventFactory.getSdkEvent(context,
					eventName, appName);

			currentEvent.setSection(trackSection);
			
			//Fill out the appropriate fields in the log event

			for (String key : (Set<String>) ((Map) this.sessionFields.get(this.appName)).keySet()) {
				// Only fills keys the event lacks, so session values never replace per-event
				// fields.
				if (currentEvent.params.get(key) == null) {
					currentEvent.params.put(key, ((Map) this.sessionFields.get(this.appName)).get(key));
				}
			}
			if (appName.equals("AnchoSDK")) {
				// fill with unifiedPrefs
				for (String key : unifiedPrefs.getAll().keySet()) {
					if (currentEvent.params.get(key) == null) {
						currentEvent.params.put(key, (String) unifiedPrefs.getAll().get(key));
					}
				}
				// fill with consumerPrefs
				for (String key : consumerPrefs.getAll().keySet()) {
					if (currentEvent.params.get(key) == null) {
						currentEvent.params.put(key, (String) consumerPrefs.getAll().get(key));
					}
				}
			} else {
				// fill with consumerPrefs
				for (String key : consumerPrefs.getAll().keySet()) {
					if (currentEvent.params.get(key) == null) {
						currentEvent.params.put(key, (String) consumerPrefs.getAll().get(key));
					}
				}
			}

			// While a fetch is running, the id fields are left out here; flushWaitQueue appends
			// them to the URL later.
			if (!fetchingAdId) {
				currentEvent.params.put("anxui", commonPrefs.getString("adId", "Not Available"));
				currentEvent.params.put("anxut", commonPrefs.getString("adIdType", "Not Available"));
			}
			
			// Applied after every default, so a partner attribute with the same name, even anxui,
			// wins.
			currentEvent.setPartnerAttributes(params);

			URL writeUrl = logUrl == null ? new URL(buildUrl(
					ApiUrlBuilder.getLogPixelUrl(), currentEvent.getParams()))
					: new URL(buildUrl(logUrl, currentEvent.getParams()));

			// Held URLs are not sent until AdIdHandler calls flushWaitQueue.
			if (fetchingAdId) {
				logQueue.addToWaitQueue(writeUrl);
			} else {
				logQueue.addToQueue(writeUrl);
				logQueue.flushQueue(context);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * appName must be this tracker's own name, because only that key has a map; any other name
	 * throws NullPointerException.
	 */
	public void setSessionFields(Map sessionFields, String appName) {
		((Map) this.sessionFields.get(appName)).putAll(sessionFields);
	}

	/**
	 * Saves fields to the prefs store that track() reads for the same app name, so they are added
	 * to later events, even after a restart. Every value must be a String, or the cast fails
	 * before the commit.
	 */
	public void persistFields(Map fields, String appName) {
		if (appName.equals("AnchoSDK")) {
			SharedPreferences.Editor editor = unifiedPrefs.edit();
			for (String key : (Set<String>)fields.keySet()) {
				editor.putString(key, (String) fields.get(key));
			}
			editor.commit();
		} else {
			SharedPreferences.Editor editor = consumerPrefs.edit();
			for (String key : (Set<String>)fields.keySet()) {
				editor.putString(key, (String) fields.get(key));
			}
			editor.commit();
		}
	}

}
