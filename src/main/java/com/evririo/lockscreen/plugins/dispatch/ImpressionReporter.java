package com.evririo.lockscreen.plugins.dispatch;

import android.util.Log;

import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.utils.BufferedDispatcher;
import com.evririo.lockscreen.utils.TimedCache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Dispatcher to report impressions of advertisings to server.
 */
public class ImpressionReporter extends BufferedDispatcher<String> {

    /**
     * Log tag
     */
    private static final String TAG = ImpressionReporter.class.getSimpleName();

    /**
     * Singleton instance
     */
    private static final BufferedDispatcher<String> instance = new ImpressionReporter();

    /**
     * Field to store HTTP Keep-Alive property value to restore it after flush
     */
    private String previousKeepAlive;

    /**
     * Internal constructor initializes parameters of dispatcher: timeout,
     * maximum buffer size of 1024 records and a cache for duplicates detection.
     */
    private ImpressionReporter() {
        // The timeout argument is 4 * 60 * 60 = 14400.
        super(4 * 60 * 60, 1024, new TimedCache<String>(60), false);
    }

    /**
     * Get singleton instance
     *
     * @return Singleton instance of dispatcher
     */
    public static BufferedDispatcher<String> getInstance() {
        return instance;
    }

    /**
     * Sends one impression to server.
     * @param url To report
     */
    protected void reportUrl(String url) {

        Log.d(TAG, "reporting impression. url=" + url);
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so that
            // impression is only logged and the flush goes on.
            URLConnection conn = new URL(url).openConnection();
            // With 10000 ms for connect and 10000 ms for read, one slow server delays the flush by
            // a bounded time.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                try {
                    // Opening the input stream is what sends the request; the response body is not
                    // read.
                    httpConn.getInputStream();
                } finally {
                    // Disconnecting in finally also runs when getInputStream throws, e.g. on an
                    // HTTP error status.
                    httpConn.disconnect();
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "reporting impression. url=" + url, e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void dispatch(Object obj) {
        // Buffered records are URL strings; any other type fails with ClassCastException.
        reportUrl((String) obj);
    }

    /**
     * Sets the HTTP Keep-Alive mode to "true" in case the device is connected.
     * @return true in case the data can be sent; otherwise false
     */
    @Override
    protected boolean beginFlush() {
        boolean proceed = true;
        if (!ConnectionStateListener.getInstance().isConnectedNow()) {
            proceed = false;
        } else {
            // setProperty returns the earlier value, or null if none was set, and endFlush puts
            // that value back.
            previousKeepAlive = System.setProperty("http.keepAlive", "true");
        }
        return proceed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void endFlush() {
        // Null means the property was unset before, so it is cleared rather than given a value.
        if (previousKeepAlive == null) {
            System.clearProperty("http.keepAlive");
        } else {
            System.setProperty("http.keepAlive", previousKeepAlive);
        }
    }
}
