package com.evririo.lockscreen.statistics;

class EventFlushTask implements Runnable {
    final EventStatistics owner;
    final boolean replace;
    EventFlushTask(EventStatistics e, boolean overwrite){
        owner = e;
        replace = overwrite;
    }


    public void run(){
        final StringBuilder storedEvents = new StringBuilder();
        if (!replace) {
            // The default here is "", not "empty", so a key that was never set adds nothing to the
            // string.
            storedEvents.append(owner.preferences.getString("customization_statistics_events", ""));
        }
        // A connection_date entry holding the current time in milliseconds always goes ahead of
        // the pending events.
        storedEvents.append(String.format("%s:%s:%s,", "Application setting", "connection_date", String.valueOf(System.currentTimeMillis())));
        storedEvents.append(owner.pendingEvents.toString());
        owner.preferences.edit().putString("customization_statistics_events", storedEvents.toString()).commit();
        owner.pendingEvents.delete(0, owner.pendingEvents.length());
        owner.setPaused(false);
        // With replace, the count restarts at the number of pending events plus the connection_date
        // entry; otherwise those are added to it. Either way the pending count goes back to 0.
        if (replace){
            owner.savedEventCount.set(owner.pendingEventCount.getAndSet(0) + 1);
        } else {
            owner.savedEventCount.addAndGet(owner.pendingEventCount.getAndSet(0) + 1);
        }
    }
}
