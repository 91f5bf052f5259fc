package com.evririo.lockscreen;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This factory creates the threads with the given settings (see {@link ThreadPoolConfig}).
 */
/* package */ class ConfigThreadFactory implements ThreadFactory {

    /** Reference to the thread pool settings. */
    final ThreadPoolConfig config;

    /**
     * Starts at 1 and is shared by every thread from this factory. getAndIncrement keeps the
     * numbers unique under concurrent creation.
     */
    private final AtomicInteger counter;

    /* package */ ConfigThreadFactory(ThreadPoolConfig config) {
        this.config = config;
        this.counter = new AtomicInteger(1);
    }

    @Override public Thread newThread(Runnable r) {
        final Thread thread = new Thread(r, String.format(config.namePattern, counter.getAndIncrement()));
        thread.setPriority(config.priority);
        thread.setDaemon(config.daemon);
        return thread;
    }
}
