package com.common.util.timing;

import java.util.concurrent.TimeUnit;

/**
 * Measures the time elapsed since {@link #start()}, for log lines.
 */
public final class ExecutionTimer {
    private final long startNanos;

    private ExecutionTimer() {
        startNanos = System.nanoTime();
    }

    public static ExecutionTimer start() {
        return new ExecutionTimer();
    }

    public long elapsed(TimeUnit unit) {
        return unit.convert(System.nanoTime() - startNanos, TimeUnit.NANOSECONDS);
    }
}
