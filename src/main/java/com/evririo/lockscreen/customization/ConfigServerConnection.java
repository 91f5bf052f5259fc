package com.evririo.lockscreen.customization;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Fetches the customization parameters from the customization server and hands them to the
 * CustomizationManager. The server answers a GET with one JSON object of string parameters; the
 * request carries the trigger, the library version and the stored install referral.
 */
public class ConfigServerConnection {
    private static final String TAG = ConfigServerConnection.class.getSimpleName();

    /** True when no parameters have been stored yet; set by each new connection. */
    public static boolean firstRun = false;

    final Context context;
    final CustomizationManager manager;

    public ConfigServerConnection(Context context) {
        this.context = context;
        manager = (CustomizationManager) CustomizationManager.getInstance(context);
        firstRun = manager.activePrefs.getAll().isEmpty();
    }

    /**
     * The server is the customization parameter customization_server_url, else the built-in one.
     * Returns true when the server's parameters were stored.
     */
    public boolean connect(String trigger) {
        final Uri.Builder request = Uri.parse(manager.resolveString("customization_server_url",
                context.getString(R.string.config_customization_server_url_default_value))).buildUpon();
        request.appendQueryParameter("trigger", trigger);
        request.appendQueryParameter("version", Integer.toString(context.getResources().getInteger(R.integer.lib_version_code)));
        final SharedPreferences referral = context.getSharedPreferences("utm_prefs", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : referral.getAll().entrySet()) {
            request.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.build().toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "customization server answered " + connection.getResponseCode());
                return false;
            }
            final InputStream in = connection.getInputStream();
            final Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            final String body = scanner.hasNext() ? scanner.next() : "";
            in.close();
            manager.commitParams(parseParams(body));
            return true;
        } catch (IOException e) {
            Log.w(TAG, "customization server not reached", e);
        } catch (JSONException e) {
            Log.w(TAG, "customization server answer is not a JSON object", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * On the first run the mode's built-in parameters are stored; later the stored ones stay.
     */
    public void useDefaultConfiguration() {
        if (!firstRun) {
            return;
        }
        try {
            manager.commitParams(parseParams(AppUtils.readDefaultJson(context)));
        } catch (JSONException e) {
            Log.e(TAG, "default configuration is not a JSON object", e);
        }
    }

    static Map<String, String> parseParams(String json) throws JSONException {
        final JSONObject object = new JSONObject(json);
        final Map<String, String> params = new HashMap<String, String>();
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            final String key = keys.next();
            params.put(key, object.getString(key));
        }
        return params;
    }
}
