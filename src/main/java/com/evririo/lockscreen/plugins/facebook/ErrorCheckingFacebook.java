package com.evririo.lockscreen.plugins.facebook;

import android.os.Bundle;

import com.evririo.lockscreen.plugins.facebook.data.RequestException;
import com.facebook.android.Facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Facebook client that rejects any Graph response whose JSON carries an "error" object, so callers
 * get an exception instead of an error payload.
 */
public class ErrorCheckingFacebook extends Facebook {

	public ErrorCheckingFacebook(String appId) {
		super(appId);
	}

	@Override
	public String request(String graphPath, Bundle parameters, String httpMethod) throws FileNotFoundException, MalformedURLException, IOException {
		String requestResult = super.request(graphPath, parameters, httpMethod);
		// The raw body is returned unchanged when it parses as a JSON array (an FQL answer) or as a
		// JSON object with no "error" key.
		try {
			if (new JSONTokener(requestResult).nextValue() instanceof JSONArray) {
				return requestResult;
			}
			JSONObject json = new JSONObject(requestResult);
			if (json.has("error")) {
				JSONObject error = json.getJSONObject("error");
				throw new RequestException(error.getString("message"));
			}
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
		return requestResult;
	}
}
