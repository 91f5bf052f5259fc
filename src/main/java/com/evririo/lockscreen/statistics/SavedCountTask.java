/*
 * Adds the number of comma-separated entries already stored to savedEventCount, and adds nothing
 * when no string is stored.
 */
package com.evririo.lockscreen.statistics;

class SavedCountTask implements Runnable {
    final EventStatistics owner;
    SavedCountTask(EventStatistics eStatistic){
        owner = eStatistic;
    }
    public void run(){
        final String savedEvents = owner.preferences.getString("customization_statistics_events", "empty");
        if (!savedEvents.equals("empty")){
            // split drops trailing empty strings, so "a:b:c,d:e:f," counts as 2.
            owner.savedEventCount.getAndAdd(savedEvents.split(",").length);
        }
    }
}
