package com.evririo.lockscreen.plugins.facebook;

import android.os.Bundle;

import com.evririo.lockscreen.plugins.facebook.data.RequestException;
import com.facebook.android.Facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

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
		// The raw body is returned unchanged only when it parses as a JSON object and has no
		// "error" key.
		try {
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
