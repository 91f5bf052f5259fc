package com.seldedex.rest;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the {@link DefaultHttpClient} instances that {@link HttpClientFactory} configures.
 */
public class HttpClientProvider {

    /**
     * Timeouts are in milliseconds.
     */
    public static HttpClient newHttpClient(int connectionTimeout, int socketTimeout) {
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        return new DefaultHttpClient(params);
    }
}
