package com.seldedex.rest;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Factory class to create instances of {@link HttpClient}.
 */
public class HttpClientFactory {

    /**
     * Creates a new {@link HttpClient} with the given timeouts and the RFC 2109 cookie policy.
     */
    public static HttpClient createHttpClient(int connectionTimeout, int socketTimeout, Context context) {
        // The cast requires HttpClientProvider to return a DefaultHttpClient; any other client
        // type fails here with ClassCastException.
        DefaultHttpClient client = (DefaultHttpClient) HttpClientProvider.newHttpClient(connectionTimeout, socketTimeout);
        // Cookies for this client are handled under the RFC 2109 rules.
        client.getParams().setParameter("http.protocol.cookie-policy", "rfc2109");
        return client;
    }

}
