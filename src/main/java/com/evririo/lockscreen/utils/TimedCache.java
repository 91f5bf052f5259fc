/*
 * Remembers each added item for ttlSeconds, so isUnseen reports it as seen until then. Each add
 * schedules an ExpiryTask that drops the item from the set.
 */
package com.evririo.lockscreen.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.evririo.lockscreen.ExecutorManager;

public class TimedCache<T> implements DuplicateFilter<T> {
    final Set<T> items = AppUtils.newSetFromMap(new ConcurrentHashMap<T, Boolean>());

    private final ScheduledExecutorService scheduler;

    private final long ttlSeconds;

    public TimedCache(long ttlSeconds) {
        this.ttlSeconds = ttlSeconds;
        scheduler = ExecutorManager.INSTANCE.scheduledExecutor;
    }

    @Override
    public void add(Object o) {
        items.add((T) o);
        scheduler.schedule(new ExpiryTask(this, o), ttlSeconds, TimeUnit.SECONDS);
    }

    @Override
    public boolean isUnseen(Object o) {
        return !items.contains(o);
    }

    /**
     * Does nothing, so items leave the set only when their expiry task runs.
     */
    @Override
    public void remove(Object o) {
    }
}
