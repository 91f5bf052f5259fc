package com.evririo.lockscreen;

import java.util.concurrent.ThreadFactory;

/**
 * Configuration for thread pools. Manages thread names, priorities, thread group.
 */
public class ThreadPoolConfig {
    /** The flag indicates whether a new thread is a daemon thread. */
    boolean daemon;
    /** Thread priority (see {@link Thread#setPriority(int)}). Standard values range: from {@link Thread#MIN_PRIORITY} to {@link Thread#MAX_PRIORITY}. */
    int priority;
    /** Pattern used to build a thread name; it is a format string with digital parameter (thread order id generated from 1). */
    String namePattern;

    /**
     * Defaults are non-daemon threads at one step below normal priority (5 - 1 = 4), named
     * bkgthreadpool-1, bkgthreadpool-2 and so on.
     */
    public ThreadPoolConfig() {
        // initialize default settings
        this.daemon = false;
        this.priority = Thread.NORM_PRIORITY - 1;
        this.namePattern = "bkgthreadpool-%1$d";
    }

    /**
     * Builds the {@link ThreadFactory} object taking into account the current settings.
     * @return the factory instance to be used in thread pool builder ({@link java.util.concurrent.Executors#newFixedThreadPool(int, ThreadFactory)}, for example)
     */
    public ThreadFactory newThreadFactory() {
        // The factory holds this config object and reads its fields for each new thread, so setter
        // calls made later affect threads created afterwards.
        return new ConfigThreadFactory(this);
    }

    /**
     * Sets the thread name pattern.
     * @param pattern the pattern to set
     * @return the same config object to continue the configuration in a chain
     */
    public ThreadPoolConfig setThreadNamePattern(String pattern) {
        // The pattern receives one int argument. Without a %d every thread gets the same name, and
        // a conversion incompatible with int throws when a thread is created.
        this.namePattern = pattern;
        return this;
    }

    /**
     * Sets the thread priority (see {@link Thread#setPriority(int)})
     * @param priority the value from 1 to 10, 1 is min priority; 10 is max priority
     * @return the same config object to continue the configuration in a chain
     */
    public ThreadPoolConfig setThreadPriority(int priority) {
        // The value is not checked here. A value outside 1..10 makes Thread.setPriority throw
        // IllegalArgumentException when a thread is created.
        this.priority = priority;
        return this;
    }

    /**
     * Sets whether the threads created should be daemons (see {@link Thread#setDaemon(boolean)})
     * @param daemon the daemon mode to apply
     * @return the same config object to continue the configuration in a chain
     */
    public ThreadPoolConfig setDaemon(boolean daemon) {
        this.daemon = daemon;
        return this;
    }
}
