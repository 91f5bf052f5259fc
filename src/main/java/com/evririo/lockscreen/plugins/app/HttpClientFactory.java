/*
 * Builds a fresh DefaultHttpClient for one request. It sets "Connection: close" on the request, a
 * 5 s connect timeout and a 10 s socket timeout, and follows at most 2 redirects. When the system
 * "http.agent" property is non-empty, it becomes the user agent. The cookie store comes from a
 * same-named factory in another package, for the given context, so cookies persist across these
 * short-lived clients.
 */
package com.evririo.lockscreen.plugins.app;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {

public static AbstractHttpClient createClient(HttpUriRequest httpRequest, Context context) {
        AbstractHttpClient client = new DefaultHttpClient();
        // Keep-alive is disabled because every client is shut down after its single request.
        httpRequest.setHeader("Connection", "close");
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
        params.setParameter("http.protocol.handle-redirects", Boolean.TRUE);
        params.setParameter("http.protocol.max-redirects", 2);
        String useragent = System.getProperty("http.agent");
        if (!TextUtils.isEmpty(useragent))
        	params.setParameter("http.useragent", useragent);
        client.setCookieStore(com.welrenex.android.sdk.system.network.HttpClientFactory.getCookieStore(context));
        return client;
}

/**
 * One shared handler is used for every request; it returns the body as a string.
 */
public static final ResponseHandler<String> STRING_HANDLER = new BasicResponseHandler();
}
