package com.welrenex.android.sdk.interstitials;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welrenex.android.sdk.appwall.AppWallManager;
import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;
import com.welrenex.android.sdk.system.network.ApiClient;
import com.welrenex.android.sdk.system.service.WelreNexService;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * The Interstitial Helper class holds static methods for showing
 * interstitial ads and reporting their status.
 *  
 */

public class InterstitialHelper {
    
	private static int getFrequency(Context context) throws JSONException 
	{

		ApiUrlBuilder settings = ApiUrlBuilder.getInstance(context);
		String jsonUrl = settings.getAdwallFrequencyUrl();
		JSONObject jsonObject = new ApiClient(context).get(jsonUrl).getJson();
		if (jsonObject.has("frequency"))
		{
		 return jsonObject.getInt("frequency");
		} 
		else
		{
			
			return 1;
		}
	}
	
	public final static void showOrSkip(Context context, PendingIntent nextIntent, String funnelId, String appSection) throws JSONException
	{
		//Get the current countdown value
		int countdown = getCountdown(context);
		
		//Instantiate the shared preferences object
		SharedPreferences prefs = context.getSharedPreferences("ANCHO_SDK_PREFS",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		//Launch the interstitial ad once the countdown has run out and an ad can be shown
		if (countdown <= 0 && InterstitialHelper.canShowAd(context))
		{
			//Reset the countdown from the Adwall frequency, read before the ad starts, so a malformed
			//answer starts no ad
			editor.putInt("Ancho_FullScreen_Countdown", getFrequency(context) - 1);
			//Launch the interstitial Ad
			Intent launchInterstitial = new Intent(context, InterstitialAd.class);
			launchInterstitial.putExtra("nextIntent", nextIntent);
			launchInterstitial.putExtra("funnelId", funnelId);
			launchInterstitial.putExtra("appSection", appSection);
			launchInterstitial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			new StringBuilder("Starting interstitial ad with extras: ").append(launchInterstitial.getExtras());
			context.startActivity(launchInterstitial);
		}
		else //Ad is not due or cannot be shown
		{
			//Decrement the countdown and store the new value
			countdown--;
			editor.putInt("Ancho_FullScreen_Countdown", countdown);
			sendAdStatus(context, false, "Not Due");
			if(nextIntent != null)
			{
				try 
				{
					nextIntent.send();
				}
				catch (CanceledException e)
				{
					e.printStackTrace();
				}
			}
		}
		editor.commit();
	}
	   public final static void sendAdStatus(Context context, boolean success, String reason)
	    {
	        Intent i = new Intent(context, WelreNexService.class);
	        i.setAction("SEND_AD_STATUS");
	        i.putExtra("success", success);
	        i.putExtra("reason", reason);
	        i.putExtra("adtype", "Interstitial Ad");
	        context.startService(i);
	    }
    



    private static int getCountdown(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("ANCHO_SDK_PREFS",Context.MODE_PRIVATE);
        int countdown = prefs.getInt("Ancho_FullScreen_Countdown", 0);
        return countdown;
    }
    
    private static boolean canShowAd(Context context)
    {
        return AppWallManager.checkWebViewCache(context);
    }
}
