/*
 * Adapter listener that collapses bursts of bitmap loads into one delayed list refresh, scheduled
 * on a shared executor.
 */
package com.evririo.lockscreen.plugins.facebook.imagecache;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.evririo.lockscreen.ExecutorManager;

public class ThrottledAdapterRefreshListener extends AdapterRefreshListener {

    private final long delayMillis;
    private Future<?> pendingNotify = null;

    public ThrottledAdapterRefreshListener(BaseAdapter adapter, long delayMillis) {
        super(adapter);
        this.delayMillis = delayMillis;
    }

    /**
     * Synchronized because loads arrive on worker threads and pendingNotify is read and replaced
     * together.
     */
    @Override
    public synchronized void onBitmapLoaded(final Bitmap bitmap) {
        // Schedules only when no refresh is waiting; with a 500 ms delay, ten loads within 300 ms
        // cause one notify about 500 ms after the first, and the later loads are dropped, not
        // deferred.
        if (pendingNotify == null || pendingNotify.isDone()) {
            pendingNotify = ExecutorManager.INSTANCE.scheduledExecutor.schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        ThrottledAdapterRefreshListener.super.onBitmapLoaded(bitmap);
                    }
                },
                delayMillis,
                TimeUnit.MILLISECONDS);
        }
    }
}
