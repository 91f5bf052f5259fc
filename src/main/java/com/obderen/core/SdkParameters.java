package com.obderen.core;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put. A later put replaces an earlier value of the same
 * key; null values are left out of the query.
 */
public class SdkParameters {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void putAll(SdkParameters other) {
		params.putAll(other.params);
	}

	/**
	 * Encoded query without the leading '?', e.g. "referrer=a%3Db&packageName=x".
	 */
	public String toQuery() {
		Uri.Builder builder = new Uri.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
		}
		String query = builder.build().getEncodedQuery();
		return query == null ? "" : query;
	}
}
