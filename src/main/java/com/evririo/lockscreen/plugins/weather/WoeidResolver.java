/*
 * Turns a device location into a WoeidLocation by sending a YQL placefinder query over HTTP and
 * reading query.results.Result from the JSON reply. readUrl performs the GET and returns the body.
 * resolveWoeid builds the query, walks the JSON with getObject and maps the Result object onto
 * WoeidLocation with the shared Gson instance. Failures it catches give WoeidLocation.UNRESOLVED
 * rather than an exception.
 */
package com.evririo.lockscreen.plugins.weather;

import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * WOEID resolver.
 */
/*package*/ class WoeidResolver {
    private static final String TAG = WoeidResolver.class.getSimpleName();
    /**
     * One Gson instance serves every call, because Gson keeps no state between conversions.
     */
    public static final Gson gson = new Gson();

    /**
     * Returns the body decoded as UTF-8, with its lines joined and no line breaks, whatever the
     * status code; the status is only logged.
     */
    public static String readUrl(String url) throws IOException, ClientProtocolException, UnsupportedEncodingException, IllegalStateException {
        String status = null;
        long start = System.currentTimeMillis();
        BufferedReader reader = null;
        // Each call uses a new client, shut down in the finally block, so no connection outlives
        // the call.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            status = String.format(Locale.US, "%d %s",
                    response.getStatusLine().getStatusCode(),
                    response.getStatusLine().getReasonPhrase());
            reader = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent(), "UTF-8"));

            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            return stringBuilder.toString();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            final long execTimeMillis = System.currentTimeMillis() - start;
            Log.d(TAG, String.format("readUrl: url=%s status=[%s] ExecTime=%d", url, status,
                    execTimeMillis));
        }
    }

    /**
     * Returns UNRESOLVED for a null location, an I/O or parse failure, or a missing query,
     * results or Result node. Exceptions other than those caught below propagate.
     */
    public static WoeidLocation resolveWoeid(final Location location, final String yqlBase) {
        // Starts as UNRESOLVED, so the null-location case, every early return and every caught
        // exception return that value.
        WoeidLocation result = WoeidLocation.UNRESOLVED;
        try {
            if (location != null) {
                // The query is written with plain spaces, and then every space in the URL becomes
                // %20. Latitude and longitude go in as one comma-separated text value.
                final String json = readUrl((yqlBase
                        + "&q=select woeid, city, state, country, latitude, longitude from geo.placefinder where text%3D%27"
                        + location.getLatitude()
                        + "%2C"
                        + location.getLongitude()
                        + "%27 AND gflags%3D%27R%27&format=json").replace(" ", "%20"));
                // Each level is tested before stepping into it; a missing or non-object member counts
                // as absent. A positive test returns UNRESOLVED.
                final JsonObject rootJson = new JsonParser().parse(json).getAsJsonObject();
                if (rootJson.isJsonNull()) {
                    return result;
                }
                // A reply whose root is not a JSON object fails earlier, in getAsJsonObject, with
                // an IllegalStateException that is caught below.
                final JsonObject queryJson = getObject(rootJson, "query");
                if (queryJson == null) {
                    return result;
                }
                final JsonObject resultsJson = getObject(queryJson, "results");
                if (resultsJson == null) {
                    return result;
                }
                final JsonObject resultJson = getObject(resultsJson, "Result");
                if (resultJson != null) {
                    // Gson fills the fields by matching JSON names, the same six the query
                    // selects. setLocation then attaches the device location that was queried.
                    result = WoeidResolver.gson.fromJson(resultJson, WoeidLocation.class);
                    result.setLocation(location);
                }
            }
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
        } catch (UnsupportedEncodingException ue) {
            ue.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } catch (JsonParseException jpe) {
            jpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Runs on every exit, including early returns, and logs the input and whatever result
            // holds at that point.
            Log.d(WoeidResolver.TAG, String.format("getWoeid: location=%s result=%s", location, result));
        }
        return result;
    }

    /**
     * For example, {"results": null} or a missing member makes this return null, so resolveWoeid
     * stops with UNRESOLVED.
     */
    private static JsonObject getObject(final JsonObject parent, final String name) {
        final JsonElement element = parent.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }
}
