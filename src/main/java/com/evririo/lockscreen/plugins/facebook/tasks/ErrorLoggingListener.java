/*
 * Provides the four error callbacks of AsyncFacebookRunner.RequestListener, so subclasses supply
 * only onComplete. Each callback logs the exception message under this class's tag. When a waiter
 * is set, it also wakes one thread waiting on that object, so that thread does not sit out its
 * full wait.
 */
package com.evririo.lockscreen.plugins.facebook.tasks;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A listener for Facebook data requests that logs most kinds of errors.
 */
public abstract class ErrorLoggingListener implements AsyncFacebookRunner.RequestListener {

    private static final String TAG = ErrorLoggingListener.class.getSimpleName();

    /**
     * The object whose monitor a thread waits on for this request. Subclasses set it, and null
     * means errors are only logged; FeedListener sets it to its loader.
     */
    protected Object waiter;

    /*
     * (non-Javadoc)
     * 
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onFacebookError(com.facebook.android.FacebookError,
     * java.lang.Object)
     */
    @Override
    public void onFacebookError(FacebookError e, Object state) {
        Log.e(TAG, "error: " + e.getMessage());
        // notify must run while holding the waiter's monitor, or it throws
        // IllegalMonitorStateException. It wakes only one waiting thread.
        if (waiter != null) {
            synchronized (waiter) {
                waiter.notify();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.facebook.android.AsyncFacebookRunner.RequestListener#onFileNotFoundException(java.io.FileNotFoundException,
     * java.lang.Object)
     */
    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        Log.e(TAG, "error: " + e.getMessage());
        if (waiter != null) {
            synchronized (waiter) {
                waiter.notify();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onIOException(java.io.IOException, java.lang.Object)
     */
    @Override
    public void onIOException(IOException e, Object state) {
        Log.e(TAG, "error: " + e.getMessage());
        if (waiter != null) {
            synchronized (waiter) {
                waiter.notify();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.facebook.android.AsyncFacebookRunner.RequestListener#onMalformedURLException(java.net.MalformedURLException,
     * java.lang.Object)
     */
    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        Log.e(TAG, "error: " + e.getMessage());
        if (waiter != null) {
            synchronized (waiter) {
                waiter.notify();
            }
        }
    }

}
