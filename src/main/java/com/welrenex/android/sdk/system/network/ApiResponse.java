package com.welrenex.android.sdk.system.network;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Status, headers and body of one API call. A body that is not a JSON object reads as an empty
 * one; a call that failed has status -1 and no headers.
 */
public class ApiResponse {

	private final int statusCode;
	private final Header[] headers;
	private JSONObject json;

	ApiResponse(int statusCode, Header[] headers, String body) {
		this.statusCode = statusCode;
		this.headers = headers;
		try {
			json = new JSONObject(body);
		} catch (Exception e) {
			json = new JSONObject();
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public JSONObject getJson() {
		return json;
	}

	/**
	 * The first header of that name, or null.
	 */
	public Header getHeader(String name) {
		for (Header header : headers) {
			if (header.getName().equalsIgnoreCase(name)) {
				return header;
			}
		}
		return null;
	}
}
