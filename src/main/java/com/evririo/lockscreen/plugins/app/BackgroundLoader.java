/*
 * Runs one background load at a time and delivers its outcome on the thread that created the
 * loader. execute marks the loader as running and hands a LoaderRunnable to the executor. That
 * runnable calls doInBackground and posts message codes to this loader's Handler: 0 finished, 1
 * failed, 2 started. handleMessage relays each code to the listener and clears the running flag
 * after a finish or a failure.
 */
package com.evririo.lockscreen.plugins.app;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundLoader<Param, Result, LoadError> implements Handler.Callback{

    public interface LoadListener<IResult, ILoadError> {
        void onLoadFinished(	IResult apps);
        void onLoadFailed(ILoadError reason);
        void onLoadStarted();
    }

    private ExecutorService executor;
    private LoadListener<Result, LoadError> listener;
    /**
     * Set only by execute and cleared only in handleMessage, so it covers the whole span from
     * queuing to the listener callback.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    Handler handler;

    public void setListener(LoadListener<Result, LoadError> listener) {
        this.listener = listener;
    }

    public BackgroundLoader(ExecutorService executor) {
        this.executor = executor;
        // A Handler built with only a callback binds to the constructing thread's Looper, so the
        // loader must be created on a thread that has one, such as the main thread.
        this.handler = new Handler(this);
    }

    protected abstract LoadError mapError(Exception reason);

    protected abstract Result doInBackground(Param... params) throws Exception;

    public final boolean execute(final Param... params){
        // The compare-and-set lets only one caller start a load; a second call while one is
        // pending returns false and queues nothing.
        boolean result = running.compareAndSet(false, true);
        if(result) executor.execute(new LoaderRunnable(this, params));
        return result;
    }
    public boolean isRunning(){
        return running.get();
    }
    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (listener != null)
                    //throws ClassCastException if doInBackground returns wrong type
                    listener.onLoadFinished((Result) msg.obj);
                // Cleared after the listener runs, so calling execute from inside onLoadFinished
                // or onLoadFailed is rejected.
                running.set(false);
                break;
            case 1:
                if (listener != null)
                    listener.onLoadFailed((LoadError) msg.obj);
                running.set(false);

                break;
            case 2:
                if (listener != null)
                    listener.onLoadStarted();
                // The start message leaves the flag set, since the load is still in progress.
                break;
        }
        return true;
    }


}
