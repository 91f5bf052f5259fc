/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which no registry serves:
 * runs Facebook.request on a thread of its own and hands the answer or the failure to a listener.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    /** Graph request for graphPath, or a REST call (the "method" parameter) when it is null. */
    public void request(final String graphPath, final Bundle params, final RequestListener listener) {
        request(graphPath, params, "GET", listener);
    }

    /** Ends the session here at once, then on the server (REST auth.expireSession). */
    public void logout(final Context context, final RequestListener listener) {
        Bundle params = new Bundle();
        params.putString("method", "auth.expireSession");
        if (facebook.getAccessToken() != null) {
            params.putString("access_token", facebook.getAccessToken());
        }
        facebook.setAccessToken(null);
        facebook.setAccessExpires(0);
        request(null, params, "GET", listener);
    }

    private void request(final String graphPath, final Bundle params, final String httpMethod,
            final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.onComplete(facebook.request(graphPath, params, httpMethod), null);
                } catch (Throwable e) {
                    deliver(e, listener);
                }
            }
        }.start();
    }

    private static void deliver(Throwable e, RequestListener listener) {
        if (e instanceof FileNotFoundException) {
            listener.onFileNotFoundException((FileNotFoundException) e, null);
        } else if (e instanceof MalformedURLException) {
            listener.onMalformedURLException((MalformedURLException) e, null);
        } else if (e instanceof IOException) {
            listener.onIOException((IOException) e, null);
        } else if (e instanceof FacebookError) {
            listener.onFacebookError((FacebookError) e, null);
        } else {
            listener.onFacebookError(new FacebookError(String.valueOf(e)), null);
        }
    }
}
