/*
 * Accumulates tweet counts for display as a Countable; clear zeroes the count but keeps
 * lastEventTime, so counting resumes later without a new baseline.
 */
package com.evririo.lockscreen.plugins.twitter;

import com.evririo.lockscreen.plugins.Countable;

public class NotificationCounter implements Countable {
    private long lastEventTime;
    private int count;

    public NotificationCounter() {
        this.count = 0;
        this.lastEventTime = 0;
            }

    // The first update only sets the baseline time; later updates add to the count.
    public void recordUpdate(final int newTweetCount, final long newLastEventTime) {
        // Zero means no baseline yet, so updates (5, t1) then (3, t2) leave count at 3; an update
        // whose time is 0 keeps the baseline unset.
        if (lastEventTime != 0) {
                count += newTweetCount;
            }
        lastEventTime = newLastEventTime;
        }

    public void clear() {
        count = 0;
    }

    public long getLastEventTime() {
        return lastEventTime;
    }

    @Override
    public int getCount() {
        return count;
    }
}
