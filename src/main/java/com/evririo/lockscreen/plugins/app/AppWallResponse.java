/*
 * Holds one parsed app-wall response: the list of ads plus the batch impression request to post
 * when the list is shown. parse reads every field with the throwing JSON getters, so a single
 * missing key anywhere rejects the whole document with a JSONException. ImpressionRequest.send
 * posts the stored body to the stored URL synchronously on the calling thread.
 */
package com.evririo.lockscreen.plugins.app;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppWallResponse {

    ArrayList<AppAd> ads = new ArrayList<AppAd>();
    ImpressionRequest impressionRequest = new ImpressionRequest();

    /**
     * Instances are created only through parse, so both fields are always non-null lists and
     * objects.
     */
    private AppWallResponse() {
    }

    public static AppWallResponse parse(String jsonDocument) throws JSONException {

            AppWallResponse response = new AppWallResponse();
			JSONObject json = new JSONObject(jsonDocument);
			// The ads array is required; an empty array gives a response with no ads.
			JSONArray ads = json.getJSONArray("ads");
			for (int i=0; i< ads.length(); i++ )
			{
				AppAd ad = new AppAd();
				JSONObject adJson = ads.getJSONObject(i);
				JSONObject rating = adJson.getJSONObject("rating");
                // The JSON score is read as a double and narrowed to float, which is the type
                // RatingBar.setRating takes.
                ad.rating = (float) rating.getDouble("score");
				ad.ratingImageUrl = rating.getString("image");
				ad.clickUrl = adJson.getString("clickURL");
				// The thumbnail is always the image under the "72x72" key; AppListAdapter requests
				// it at 100x100.
				ad.thumbnailUrl = adJson.getJSONObject("images").getString("72x72");
				ad.title = adJson.getString("title");
				ad.caption = adJson.getString("caption");
				response.ads.add(ad);
			}
			
			// This object is required even when ads parse fine; without it the whole load fails.
			JSONObject impressionRequest = json.getJSONObject("batchImpressionsRequest");
            response.impressionRequest.postUrl = impressionRequest.getString("postURL");
            response.impressionRequest.requestBody = impressionRequest.getString("requestBody");

        return response;
    }
public ArrayList<AppAd> getAds() {
	return ads;
}
public static class AppAd {
	
	String title, caption, ratingImageUrl, clickUrl, thumbnailUrl;
float rating;

	private AppAd() {
	}

}

public static class ImpressionRequest{
	
	String postUrl;
	String requestBody;

	private ImpressionRequest() {
	}

/**
 * Blocking network call; AppPlugin runs it through ImpressionTask on the queue executor. Connect
 * and read timeouts are 10 s each. IOExceptions are printed and swallowed, so the caller never
 * learns of a failure.
 */
public void send() {
	
	AbstractHttpClient httpclient = new DefaultHttpClient();
	try {
		

     HttpPost request = new HttpPost(postUrl);

     HttpParams httpParameters = httpclient.getParams();
     int timeoutConnection = 10000;
    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    int timeoutSocket = 10000;
    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

     StringEntity se = new StringEntity(requestBody);
     request.setEntity(se);
		HttpResponse response = httpclient.execute(request);
		Log.d("AppPlugin", "Impression POST: " + String.valueOf(response.getStatusLine()));
		if (response.getEntity() != null) {
			// Consumes the response body before the connection manager shuts down.
			response.getEntity().consumeContent();
		}
	    } catch (IOException e) {
		e.printStackTrace();
	} finally {
		httpclient.getConnectionManager().shutdown();
	}
}
}
}
