/*
 * Sums the counts of a collection of Countable objects into a single count.
 */
package com.evririo.lockscreen.plugins;

import java.util.Collection;

public class CountAggregate implements Countable {

    private final Collection<? extends Countable> counters;

    public CountAggregate(Collection<? extends Countable> counters) {
        this.counters = counters;
    }

    @Override
    public int getCount() {
        // The total is recomputed on every call from the collection's current contents; an empty
        // collection gives 0.
        int total = 0;
        for (Countable counter : counters) {
            total += counter.getCount();
        }
        return total;
    }
}
