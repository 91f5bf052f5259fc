/*
 * Stores one event on the executor thread: it appends the event plus a comma to the string in
 * shared preferences, bumps savedEventCount, and drops the oldest entries while the count is above
 * 1000. While owner is paused, the event is buffered in pendingEvents instead and counted in
 * pendingEventCount, for EventFlushTask to write later.
 */
package com.evririo.lockscreen.statistics;

import android.content.SharedPreferences;
import android.util.Log;

class EventSaveTask implements Runnable {
    final  EventStatistics owner;
    final String event;
    EventSaveTask(EventStatistics owner, String event){
        this.owner = owner;
        this.event = event;
    }

    public void run(){
        if (!owner.paused.get()) {
            // "empty" is the marker for nothing stored yet, so the new string then starts with
            // this event alone.
            final String savedEvents = owner.preferences.getString("customization_statistics_events", "empty");
            StringBuilder result = new StringBuilder();
            if (!savedEvents.equals("empty")){
                    result.append(savedEvents);
            }
            result.append(event);
            result.append(",");
            owner.savedEventCount.incrementAndGet();
            // Each pass cuts everything up to and including the first comma, which removes the
            // oldest entry. For example, a count of 1001 loses one entry and falls to 1000. The
            // loop stops early if no comma is left.
            while (owner.savedEventCount.get() > 1000) {
                int i =  result.indexOf(",");
                if (i == -1) break;
                result.delete(0, i + 1);
                owner.savedEventCount.decrementAndGet();
            }
            SharedPreferences.Editor preferencesEditor = owner.preferences.edit();
            preferencesEditor.putString("customization_statistics_events", result.toString());
            boolean r= preferencesEditor.commit();

            Log.d(EventStatistics.TAG, "saveEventsToShared, these events: " + result.toString() + ", successful:" + r);
        } else {
            owner.pendingEvents.append(event).append(",");
            owner.pendingEventCount.incrementAndGet();
        }
    }
}
