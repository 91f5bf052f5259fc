/*
 * Performs one JSON GET per call with a freshly built HttpClient. It logs the request, cookies and
 * headers under a random request id, copies the status code and headers into a RestResponse,
 * parses the body into a JSONObject, and shuts the client's connection manager down before
 * returning. get is getWithTimeouts with fixed timeout values.
 */
package com.seldedex.rest;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client to make RESTful GET calls and get the contents of the response.
 *
 */
public class RestClient {
    private Context context;

    public RestClient(Context context) {
        this.context = context;
    }


    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole stream
     * as one token; an empty stream gives "".
     */
    private static String readStream(InputStream inputStream) {
        java.util.Scanner s = new java.util.Scanner(inputStream).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public RestResponse get(String urlString) throws IOException, JSONException {
        // 5000 is passed as the connection timeout and 3000 as the socket timeout, through
        // HttpClientFactory.
        return getWithTimeouts(urlString, 5000, 3000);
    }

    public RestResponse getWithTimeouts(String urlString, int connectionTimeout, int socketTimeout) throws IOException, JSONException {
        // The random id ties together every log line of one request.
        String requestid=UUID.randomUUID().toString();
        RestResponse restResponse = new RestResponse();
        Log.v("OC_REST_CLIENT",requestid+" GET: "+urlString);
        Log.v("OC_REST_CLIENT", requestid+" OPTS: "+connectionTimeout+", "+socketTimeout);
        DefaultHttpClient httpClient = (DefaultHttpClient) HttpClientFactory.createHttpClient(connectionTimeout, socketTimeout, context);
        try {
        CookieStore cookieStore = httpClient.getCookieStore();
        if(cookieStore!=null&&cookieStore.getCookies()!=null)
            for(Cookie cookie : cookieStore.getCookies()){
                Log.v("OC_REST_CLIENT",requestid+" Cookie (existing): "+cookie);
            }
        HttpGet httpGet = new HttpGet(urlString);
        httpGet.addHeader("accept","application/json");
        Log.v("OC_REST_CLIENT",requestid+" User-Agent: "+System.getProperty("http.agent"));
        HttpResponse response = httpClient.execute(httpGet);
        Log.v("OC_REST_CLIENT",requestid+" RESPONSE CODE: "+response.getStatusLine().getStatusCode());
        restResponse.setStatusCode(response.getStatusLine().getStatusCode());
        for (Iterator<org.apache.http.Header> headerIterator = (Iterator) response.headerIterator(); headerIterator.hasNext();) {
            Header h = headerIterator.next();
            Log.v("OC_REST_CLIENT", requestid+" Header: " + h.toString());
            restResponse.addHeader(h);
        }
        cookieStore = httpClient.getCookieStore();
        if(cookieStore!=null&&cookieStore.getCookies()!=null)
        for(Cookie cookie : cookieStore.getCookies()){
            Log.v("OC_REST_CLIENT",requestid+" Cookie (after request): "+cookie);
        }
        HttpEntity entity = response.getEntity();
        // With no entity the body stays null, so callers of getBody must handle null.
        if(entity!=null){
            InputStream inputStream = entity.getContent();
            String stringResponse = readStream(inputStream);
            Log.v("OC_REST_CLIENT", requestid + " RESPONSE BODY: " + stringResponse);
            JSONObject jsonObject;
            // Empty text and invalid JSON both give an empty JSONObject, so a response with an
            // entity always ends up with a non-null body.
            if (stringResponse != null && stringResponse.length() > 0) {
                try {
                    jsonObject = new JSONObject(stringResponse);
                } catch (JSONException e) {
                    // Fall back to an empty body if the response is not valid JSON
                    jsonObject = new JSONObject();
                }
            } else {
                jsonObject = new JSONObject();
            }
            restResponse.setBody(jsonObject);
            inputStream.close();
        }
        return restResponse;
        } finally {
            // Runs after the body has been read fully into a string, so shutting down does not
            // affect the returned response; it also runs when execute throws.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
