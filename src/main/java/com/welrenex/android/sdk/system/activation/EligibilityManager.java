/*
 * Runs the eligibility check against the server and hands its result to the background service.
 * checkEligibility fetches the URL built by ApiUrlBuilder and rejects any status other than 200.
 * It then reads eligibilityStatus and saves the ids and flags from the response into
 * ANCHO_SDK_PREFS. Last, it starts WelreNexService with the status, the raw body and the accepted
 * ad type ids. Along the way, storePreferences refreshes the builder's deviceId and, for status 4,
 * sets an analytics session field.
 */
package com.welrenex.android.sdk.system.activation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welrenex.android.sdk.system.event.AnalyticsTracker;
import com.welrenex.android.sdk.system.exception.SdkException;
import com.welrenex.android.sdk.system.network.ApiClient;
import com.welrenex.android.sdk.system.network.ApiResponse;
import com.welrenex.android.sdk.system.service.WelreNexService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EligibilityManager {
	/**
	 * A raw map keyed by Integer. getStatusName returns null for any code that isn't listed, such
	 * as 0 or 6.
	 */
	private static final Map statusNames = new HashMap();
	
	static {
		statusNames.put( 1,"Active" );
		statusNames.put( 2,"Ineligible" );
		statusNames.put( 3,"Unregistered" );
		statusNames.put( 4,"Eligible" );
		statusNames.put( 5,"Skipped" );
		statusNames.put( -1,"Failed" );
	}
	
	/**
	 * Creates a new ApiClient on each call. SdkException from a non-200 reply and JSONException
	 * from a missing eligibilityStatus both reach the caller.
	 */
	public static final int checkEligibility( final Context context )
			throws SdkException, JSONException
	{
		final int eligibilityResult;
		
		final ApiClient apiClient = new ApiClient( context );
		eligibilityResult = checkEligibility( context, apiClient );
		
		return eligibilityResult;
	}
	
	/**
	 * The order of steps matters. The status check runs first, so a failed call stores nothing.
	 * Preferences are stored before the service is started, so the deviceId and the URL builder
	 * are already updated when WelreNexService runs.
	 */
	private static int checkEligibility( final Context context, final ApiClient apiClient )
					   throws SdkException , JSONException {
		final ApiUrlBuilder urlBuilder = ApiUrlBuilder.getInstance( context );
		final String eligibilityCheckUrl = urlBuilder.getEligibilityCheckUrl();
	    final ApiResponse response = apiClient.get( eligibilityCheckUrl);
	    final int responseCode = response.getStatusCode();
	    if ( responseCode != 200 ) {
	    	throw new SdkException( "checkEligibility() returned a status other than 200: " + responseCode );
	    }
	    
	    // getInt throws JSONException when eligibilityStatus is missing or not numeric, which
	    // happens before anything is stored or the service is started.
	    final int eligibility = getEligibilityStatus( response );
	    storePreferences( response, eligibility, context );
	    // The whole response JSON goes to the service as text.
	    final String body = response.getJson().toString();


	    // Collects the same ids that storePreferences turned into flags, in response order.
	    final ArrayList<Integer> campaignTypeIds = getAcceptedAdTypeIds(response);
	    final Intent intent = new Intent(context, WelreNexService.class);
	    intent.setAction("SEND_ELIGIBILITY_RESPONSE");
	    intent.putExtra("eligibility", eligibility);
	    intent.putExtra("body", body);
	    // ArrayList is Serializable, so this overload stores the list as a serializable extra.
	    intent.putExtra("campaignTypeId", campaignTypeIds);
	    context.startService(intent);

	    return eligibility;
	}

	/**
	 * Throws JSONException when the key is missing. A numeric string such as "4" is accepted,
	 * because getInt coerces it.
	 */
	public static int getEligibilityStatus(ApiResponse response) throws JSONException {
		final int eligibility;
		final JSONObject jsonResponse = response.getJson();
	    eligibility = jsonResponse.getInt("eligibilityStatus");
	    return eligibility;
	}
	
	public static final String getStatusName( final int status ) {
		return (String) statusNames.get( status );
	}
	
	/**
	 * Each key is written only when the response has it, and each write is committed at once. A
	 * parse error in one block therefore leaves earlier keys saved, and later blocks still run.
	 * Errors in the first four blocks are sent to analytics as "Error" events with the exception
	 * class and message. An error in adTypeAcceptedIds is only printed.
	 */
	private static void storePreferences(ApiResponse response, int status, Context context) {
		JSONObject jsonResponse = response.getJson();
		SharedPreferences sharedPrefs = context.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		if (jsonResponse.has("deviceId")) {
			try {
				editor.putInt("deviceId", jsonResponse.getInt("deviceId")).commit();
				// Must follow the commit, because updateDeviceId reads the value back from this
				// same preferences file.
				ApiUrlBuilder.getInstance(context).updateDeviceId();
			} catch (JSONException e){
                HashMap<String, String> properties = new HashMap<String, String>();
                String errorCode = e.getClass().getSimpleName();
                String errorMessage = e.getMessage();
                properties.put("errorCode", errorCode);
                properties.put("errorMessage", errorMessage);
                AnalyticsTracker.getInstance (context, "AnchoSDK").track(context, "Error", properties, null);
			}
		}
		if (jsonResponse.has("testId")) {
			try {
				editor.putInt("testId", jsonResponse.getInt("testId")).commit();
			} catch (JSONException e){
                HashMap<String, String> properties = new HashMap<String, String>();
                String errorCode = e.getClass().getSimpleName();
                String errorMessage = e.getMessage();
                properties.put("errorCode", errorCode);
                properties.put("errorMessage", errorMessage);
                AnalyticsTracker.getInstance (context, "AnchoSDK").track(context, "Error", properties, null);
			}
		}
        if (jsonResponse.has("trackId")) {
			try {
				editor.putInt("trackId", jsonResponse.getInt("trackId")).commit();
			} catch (JSONException e){
                HashMap<String, String> properties = new HashMap<String, String>();
                String errorCode = e.getClass().getSimpleName();
                String errorMessage = e.getMessage();
                properties.put("errorCode", errorCode);
                properties.put("errorMessage", errorMessage);
                AnalyticsTracker.getInstance (context, "AnchoSDK").track(context, "Error", properties, null);
			}
		}
        if (jsonResponse.has("userExperience")) {
			try {
				JSONObject userExperienceObj = jsonResponse.getJSONObject("userExperience");
				// A userExperience without terms leaves any stored termsVersion unchanged.
				if (userExperienceObj.has("terms"))
				editor.putString("termsVersion", userExperienceObj.getString("terms")).commit();
			} catch (JSONException e){
                HashMap<String, String> properties = new HashMap<String, String>();
                String errorCode = e.getClass().getSimpleName();
                String errorMessage = e.getMessage();
                properties.put("errorCode", errorCode);
                properties.put("errorMessage", errorMessage);
                AnalyticsTracker.getInstance (context, "AnchoSDK").track(context, "Error", properties, null);
			}
        }
        // Flags are only ever set, never removed, so a response without id 9 keeps an
        // isLockScreenEnabled value saved by an earlier check.
        if (jsonResponse.has("adTypeAcceptedIds")) {
            try {
                // An entry counts only when its type object itself has a "type" key, and its "id"
                // is then read. For example, [{"type":{"type":"x","id":9}}] stores
                // isLockScreenEnabled as "lockscreen". A parse error ends the loop, but flags from
                // earlier entries are already committed.
                JSONArray adTypesAcceptedObj = jsonResponse.getJSONArray("adTypeAcceptedIds");

                for (int i = 0; i < adTypesAcceptedObj.length(); i++) {

                    JSONObject jsonType = adTypesAcceptedObj.getJSONObject(i);
                    if(jsonType.has("type")) {

                        JSONObject subType = jsonType.getJSONObject("type");

                        if (subType.has("type")) {

                            int adTypeAcceptedId = subType.getInt("id");
                            new StringBuilder("The adTypeAcceptedIds are:: ").append(adTypeAcceptedId);
                            if(adTypeAcceptedId == 9){
                                editor.putString("isLockScreenEnabled", "lockscreen");
                                editor.commit();
                            }else if(adTypeAcceptedId == 3){
                                editor.putString("isHomePageEnabled", "homepage");
                                editor.commit();
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		// Only status 4, the Eligible entry in statusNames, sets the session field.
		if (status == 4)
		{
			// testId and trackId fall back to 999 when they were never stored. With testId 12 and
			// trackId 34, the field becomes {"WelrenexSDK" : { "12":"34" } }.
			int testId = sharedPrefs.getInt("testId", 999);
            int trackId = sharedPrefs.getInt("trackId", 999);
			final String eligibilityString = String.format("{\"WelrenexSDK\" : { \"%s\":\"%s\" } }", testId, trackId);
			Map<String,String> aoFields = new HashMap<String, String>();
			aoFields.put("anxg",eligibilityString);
			AnalyticsTracker.getInstance (context, "AnchoSDK").setSessionFields(aoFields, "AnchoSDK");

		}

	}

    /**
     * Parses ids the same way as storePreferences but returns every match in order, such as [9,
     * 3]. A missing key gives an empty list, and a parse error returns the ids read before it.
     */
    private static final ArrayList getAcceptedAdTypeIds(ApiResponse response){
        JSONObject jsonResponse = response.getJson();

        ArrayList<Integer>  array = new ArrayList<Integer>();

        if (jsonResponse.has("adTypeAcceptedIds")) {
            try {
                JSONArray adTypesAcceptedObj = jsonResponse.getJSONArray("adTypeAcceptedIds");

                for (int i = 0; i < adTypesAcceptedObj.length(); i++) {
                    JSONObject jsonType = adTypesAcceptedObj.getJSONObject(i);
                    if(jsonType.has("type")) {
                        JSONObject subType = jsonType.getJSONObject("type");
                        if (subType.has("type")) {
                            int adTypeAcceptedId = subType.getInt("id");
                            new StringBuilder("The adTypeAcceptedIds are:: ").append(adTypeAcceptedId);
                            array.add(Integer.valueOf(adTypeAcceptedId));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }
}
