package com.welrenex.android.sdk.system.network;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * GET requests of the SDK's API through the shared client, so the shared cookies go with them.
 */
public class ApiClient {

	private final Context context;

	public ApiClient(Context context) {
		this.context = context;
	}

	/**
	 * Never throws: a request that fails gives a response with status -1.
	 */
	public ApiResponse get(String url) {
		try {
			HttpResponse response = HttpClientFactory.getHttpClient(context).execute(new HttpGet(url));
			String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
			return new ApiResponse(response.getStatusLine().getStatusCode(), response.getAllHeaders(), body);
		} catch (Exception e) {
			e.printStackTrace();
			return new ApiResponse(-1, new Header[0], "");
		}
	}
}
