package com.evririo.lockscreen.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.google.android.gcm.GCMRegistrar;
import com.brilerex.plugin.urls.DeviceInfo;
import com.brilerex.plugin.urls.NetworkUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class GcmHelper {

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    /**
     * Base URL of the Demo Server.
     */
    static final String SERVER_URL = "http://203.0.113.10";

    /**
     * The server is a setting: the customization parameter gcm_server_url, else SERVER_URL.
     */
    static String getServerUrl(final Context context) {
        return CustomizationManager.getInstance(context).resolveString("gcm_server_url", SERVER_URL);
    }

    /**
     * Whether GCM gave this device an id and the server has it.
     */
    public static boolean isRegistered(final Context context, final String packageName) {
        return !"".equals(GCMRegistrar.getRegistrationId(context)) && GCMRegistrar.h(context);
    }

    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     */
    public static boolean register(final Context context, final String regId) {
        Log.i(TAG, "registering device (regId = " + regId + ")");
        String serverUrl = getServerUrl(context) + "/register.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        params.put("imei", DeviceInfo.getDeviceId(context));

        long backoff = GcmHelper.BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Once GCM returns a registration id, we need to register on our server
        // As the server might be down, we will retry it a couple
        // times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {
                Log.d(TAG, "Trying (attempt " + i + "/" + MAX_ATTEMPTS +
                        " to register device on Demo Server.");
                GcmHelper.postToServer(serverUrl, params);
                GCMRegistrar.setRegisteredOnServer(context, true);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(context.getResources().getString(R.string.gcm_registration_id), regId);
                editor.commit();
                Log.d(TAG, "From Demo Server: successfully added device!");
                return true;
            } catch (IOException e) {
                // Retry on any I/O error.
                Log.w(TAG, "Failed to register on attempt " + i, e);
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted - stop retrying.
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        Log.i(TAG, "Could not register device on Demo Server after " + MAX_ATTEMPTS + " attempts.");
        return false;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId) {
        Log.i(TAG, "unregistering device (regId = " + regId + ")");
        String serverUrl = getServerUrl(context) + "/unregister.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        params.put("imei", NetworkUtils.getImei(context));
        try {
            GcmHelper.postToServer(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(context.getResources().getString(R.string.gcm_registration_id), "");
            editor.commit();
        } catch (IOException e) {
            // The device may still be registered in the server.
            Log.i(TAG, "Could not unregister device on Demo Server (%1$s).");
        }
    }

    public static void sendConfirmation(final Context context, String regId, final String messageId) {
        Log.i(TAG, "Sending respomce to server (regId = " + regId + ")");
        String serverUrl = getServerUrl(context) + "/confirm";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        params.put("imei", DeviceInfo.getDeviceId(context));
        params.put(MessageKeys.messageIdKey, messageId);
        try {
            GcmHelper.postToServer(serverUrl, params);
            Log.i(TAG, "Response was successfully delivered.");
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    static int MAX_ATTEMPTS = 5;
    static int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    private static void postToServer(String endpoint, Map<String, String> params)
            throws IOException {
        if (!ConnectionStateListener.getInstance().isConnectedNow()) {
            Log.w(TAG, "Connection is not available. Abort...");
            return;
        }
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
