/*
 * Handles the user's answer to the terms screen. Each public method registers the answer with the
 * server through UserActivator and stores the accepted flag in ANCHO_SDK_PREFS. It then tracks one
 * UserActivationStep event per eligible ad type on success, or an Error event on failure. The
 * returned code mirrors the registration status sent (1 accept, 5 decline), or -1 on failure.
 */
package com.welrenex.android.sdk.system.activation;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrenex.android.sdk.system.exception.SdkException;
import com.welrenex.android.sdk.system.event.AnalyticsTracker;
import com.welrenex.android.sdk.system.event.ErrorEvent;
import com.welrenex.android.sdk.system.event.FunnelData;

import java.util.ArrayList;

public class TermsHandler {
	
	private final static String TAG = TermsHandler.class.getSimpleName();
	
	private static boolean pendingFlag = false;
	
	/**
	 * Method used to handle DECLINE_TERMS events.
	 */
	public static final int declineTerms(Context context, String funnelId, ArrayList adTypesEligible){
		
		// adTypesEligible must hold Integer values, since each is cast when building funnel
		// events.
		int termsStatus = -1;
		
		int status = 0;
		
		AnalyticsTracker analytics = null;
		
		try {
			
			int eventStatus = 5;
			
			UserActivator activator = new UserActivator(context);
			status = activator.register(eventStatus, adTypesEligible);
			// Reached only when register returns normally, which means the server answered 200, so
			// the stored flag follows a confirmed registration.
			TermsHandler.storeTermsStatus(context, false);
			
		} catch (Exception e) {
			
			ErrorEvent error = new ErrorEvent(context, e);
			 
			analytics = AnalyticsTracker.getInstance(context, "AnchoSDK");
			analytics.track(context, "Error", error.getParams(), null);
			
		}
		
				
		// If register threw, status stays 0, so this branch also runs and a second Error event is
		// tracked reporting status 0.
		if (status == 200){
			
			termsStatus = 5;
			
			// One funnel event per ad type, all sharing the caller's funnelId; an empty list
			// tracks nothing.
			for(int i=0; i<adTypesEligible.size(); i++){
				
				FunnelData funnel = new FunnelData(funnelId, "EULA_DENY", "DECLINE_TERMS", 
						((Integer)adTypesEligible.get(i)).toString());
				analytics = AnalyticsTracker.getInstance(context, "AnchoSDK");
				analytics.track(context, "UserActivationStep", funnel.getValues(), null);
		
			}
				
		}else{
			
			Exception e = new SdkException(
					"DECLINE_TERMS: register() returned a status other than 200: "+status);
			 
			ErrorEvent error = new ErrorEvent(context, e);
			analytics = AnalyticsTracker.getInstance(context, "AnchoSDK");
			analytics.track(context, "Error", error.getParams(), null);
		
			termsStatus = -1;
		}
		
		return termsStatus;		
				
	}
	
	/**
	 * Method used to handle ACCEPT_TERMS events.
	 */
	public static final int acceptTerms(Context context, ArrayList adTypesEligible, String funnelId){
		
		int termsStatus = -1;
		
		int status = 0;
					
		AnalyticsTracker analytics = null;
		
		try {
			
			// Status 1 marks acceptance in the registration URL, where decline sends 5.
			int eventStatus = 1;
		
			UserActivator activator = new UserActivator(context);
			status = activator.register(eventStatus, adTypesEligible);
		
			// Skipped when register throws, leaving any earlier stored answer in place.
			TermsHandler.storeTermsStatus(context, true);
			
		} catch (Exception e) {
			
			ErrorEvent error = new ErrorEvent(context, e);
			 
			analytics = AnalyticsTracker.getInstance(context, "AnchoSDK");
			analytics.track(context, "Error", error.getParams(), null);
		}
				
		if (status == 200){
			
			termsStatus = 1;
			
			for(int i=0; i<adTypesEligible.size(); i++){
				
				FunnelData funnel = new FunnelData(funnelId, "EULA_ACCEPT", "ACCEPT_TERMS", 
						((Integer)adTypesEligible.get(i)).toString());
				analytics = AnalyticsTracker.getInstance(context, "AnchoSDK");
				analytics.track(context, "UserActivationStep", funnel.getValues(), null);
		
			}
			
		}else{
			
			Exception e = new SdkException(
					"ACCEPT_TERMS: register() returned a status other than 200: "+status);
			 
			ErrorEvent error = new ErrorEvent(context, e);
			analytics = AnalyticsTracker.getInstance(context, "AnchoSDK");
			analytics.track(context, "Error", error.getParams(), null);
			
			termsStatus = -1;
		}
		
		return termsStatus;		
				
	}
	
	/**
	 * Method used to store T&C status.
	 */
	private static void storeTermsStatus(Context context, boolean flag){
		
		new StringBuilder("=> storeTermsAndConditionsStatus: ").append(flag);
		
		// commit writes synchronously, so the flag is persisted before the caller continues.
		SharedPreferences preferences = context.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("acceptedTermsAndConditions", flag);
		editor.commit();
		
	}
	
	
}
