/*
 * Fetches the app-wall JSON with one HTTP GET on the loader's executor thread and parses it into
 * an AppWallResponse. Any exception is passed to the listener unchanged, because mapError returns
 * its argument.
 */
package com.evririo.lockscreen.plugins.app;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.receivers.ConnectionStateListener;

public final class AppWallLoader extends BackgroundLoader<Void,AppWallResponse, Exception> {
    private String url;

    public AppWallLoader(ExecutorService executor, String url) {
        super(executor);
        this.url = url;
    }

    @Override
    protected Exception mapError(Exception reason) {
        return reason;
    }

    @Override
    protected AppWallResponse doInBackground(Void... params) throws Exception{
        // Fails fast without opening a connection when the device is offline; AppPlugin's
        // onLoadFailed then shows the no-connection state.
        if (!ConnectionStateListener.getInstance().isConnectedNow()) {
            throw new IOException("Network is not accessible or forbiden");
        }

		HttpUriRequest httpRequest = new HttpGet(url);
        HttpClient client = HttpClientFactory.createClient(httpRequest, LockscreenApp.getInstance().getContext());

        try {
            // BasicResponseHandler returns the body as a string and throws an
            // HttpResponseException for status codes of 300 or above, which becomes a load
            // failure.
            String jsonDocument = client.execute(httpRequest, HttpClientFactory.STRING_HANDLER);
            return AppWallResponse.parse(jsonDocument);
        } finally {
            // The finally block shuts the per-request client down on parse errors as well as on
            // success.
            client.getConnectionManager().shutdown();
        }
	}
}
