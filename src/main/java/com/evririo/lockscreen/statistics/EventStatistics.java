/*
 * Keeps user-action events as one comma-terminated string of "category:action:label" entries in
 * the default shared preferences. Writes happen through tasks submitted to
 * ExecutorManager.INSTANCE.serialExecutor (EventSaveTask, EventFlushTask and SavedCountTask),
 * which share the package-private fields below. init must run before getInstance returns anything
 * but null.
 */
package com.evririo.lockscreen.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.customization.CustomizationManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class EventStatistics {

    static final String TAG = EventStatistics.class.getSimpleName();

    private static EventStatistics instance = null;

    /**
     * Starts false, so AnalyticsTracker stores nothing locally until setReportAllowed(true) is
     * called, as UserActivityBroadcastReceiver does.
     */
    private boolean reportAllowed;
    private Context mContext;

    SharedPreferences preferences;
    StringBuilder pendingEvents = null;
    AtomicBoolean paused = null;
    AtomicInteger savedEventCount = null;
    AtomicInteger pendingEventCount = null;

    private EventStatistics(final Context context) {
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        CustomizationManager.getInstance(context);
        pendingEvents = new StringBuilder();
        paused = new AtomicBoolean(false);
        savedEventCount = new AtomicInteger(0);
        pendingEventCount = new AtomicInteger(0);
        // Submitted in the constructor, before this instance can receive any addEvent call, to
        // seed savedEventCount from what is already stored.
        ExecutorManager.INSTANCE.serialExecutor.submit(new SavedCountTask(this));
    }

    public static synchronized void init(Context context) {
        if (instance == null)
            instance = new EventStatistics(context);
        else
            instance.setContext(context);
    }

    public static EventStatistics getInstance(){
        return instance;
    }

    /**
     * Reads the preferences directly rather than through the executor and removes the trailing
     * comma, so "a:b:c,d:e:f," becomes "a:b:c,d:e:f". When nothing is stored, the result is
     * "empty".
     */
    private String loadSavedEvents() {
        StringBuilder result = new StringBuilder();
        final String savedEvents = preferences.getString("customization_statistics_events", "empty");
        result.append(savedEvents);
        if ((result.length() > 0) && (!savedEvents.equals("empty"))){
            result.deleteCharAt(result.length() - 1);
        }

        Log.d(TAG, "getEventsFromShared, got these events: " + savedEvents);
        return result.toString();
    }


    private void setContext(Context context) {
        mContext = context;
    }

    // external interface
    public void addEvent(final String category, final String action, final String label){
        // An empty label still leaves the separator, e.g. "Sound action:sound change:".
        final String event = String.format("%s:%s:%s", category, action, label);
        ExecutorManager.INSTANCE.serialExecutor.submit(new EventSaveTask(this, event));
    }

    public String getEvents(){
        return loadSavedEvents();
    }

    public boolean getReportAllowed(){
        return reportAllowed;
    }

    public void setPaused(boolean isPaused){
        paused.set(isPaused);
    }

    public void flushEvents(boolean overwrite){
        ExecutorManager.INSTANCE.serialExecutor.submit(new EventFlushTask(this, overwrite));
    }

    public void setReportAllowed(boolean isAllowed){
        reportAllowed = isAllowed;
    }

}
