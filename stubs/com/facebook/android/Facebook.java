/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which no registry serves.
 * Facebook's sign-in is an outside service and is not rebuilt: authorize asks the Facebook app
 * for a sign-in (an activity for result) and authorizeCallback hands that answer to the
 * DialogListener. request sends the real HTTP request to the Graph API (graphPath) or to the REST
 * server (the "method" parameter, when graphPath is null). Their base URLs are the settings
 * (system properties) "facebook.graph_url" and "facebook.rest_url".
 */
package com.facebook.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 32665;

    private final String appId;
    private String accessToken = null;
    private long accessExpires = 0;
    private DialogListener authListener;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    /** Asks the Facebook app to sign the user in; the answer comes to authorizeCallback. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authListener = listener;
        Intent intent = new Intent();
        intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", TextUtils.join(",", permissions));
        try {
            activity.startActivityForResult(intent, AUTHORIZE_ACTIVITY_RESULT_CODE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new DialogError("Facebook sign-in is not available"));
        }
    }

    /**
     * Reads the sign-in answer: "access_token" and "expires_in" (seconds, 0 = never) on success,
     * "error" on failure.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTHORIZE_ACTIVITY_RESULT_CODE || authListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            String error = data.getStringExtra("error");
            if (error != null) {
                authListener.onFacebookError(new FacebookError(error));
                return;
            }
            setAccessToken(data.getStringExtra("access_token"));
            String expiresIn = data.getStringExtra("expires_in");
            long seconds = expiresIn == null ? 0 : Long.parseLong(expiresIn);
            setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000L);
            if (isSessionValid()) {
                authListener.onComplete(data.getExtras());
            } else {
                authListener.onFacebookError(new FacebookError("Failed to receive access token."));
            }
        } else if (data != null && data.getStringExtra("error") != null) {
            authListener.onError(new DialogError(data.getStringExtra("error")));
        } else {
            authListener.onCancel();
        }
    }

    public String request(String graphPath, Bundle params) throws FileNotFoundException,
            MalformedURLException, IOException {
        return request(graphPath, params, "GET");
    }

    public String request(String graphPath, Bundle params, String httpMethod)
            throws FileNotFoundException, MalformedURLException, IOException {
        Bundle query = params == null ? new Bundle() : new Bundle(params);
        query.putString("format", "json");
        if (isSessionValid()) {
            query.putString("access_token", getAccessToken());
        }
        Uri.Builder encoded = new Uri.Builder();
        for (String key : query.keySet()) {
            encoded.appendQueryParameter(key, query.getString(key));
        }
        String url = graphPath != null
                ? System.getProperty("facebook.graph_url", "https://graph.facebook.com/") + graphPath
                : System.getProperty("facebook.rest_url", "https://api.facebook.com/restserver.php");
        String body = encoded.build().getEncodedQuery();
        boolean get = "GET".equals(httpMethod);
        HttpURLConnection connection = (HttpURLConnection) new URL(get ? url + "?" + body : url)
                .openConnection();
        connection.setRequestMethod(httpMethod);
        if (!get) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            // Graph errors come with an error status and a JSON body
            in = connection.getErrorStream();
            if (in == null) {
                throw e;
            }
        }
        try {
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                response.write(buffer, 0, n);
            }
            return response.toString("UTF-8");
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
