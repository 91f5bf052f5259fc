package com.welrenex.android.sdk.interstitials;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;

import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;

import java.util.UUID;

import org.json.JSONException;

/*
 * The InterstitialAdReceiver class is responsible for handling intents with the 
 * interstitial ad action. Create a new instance of the InterstitialAdReceiver
 * and call the handleIntent method with the intent.
 * 
 */

public class InterstitialAdReceiver
{
    private static final String TAG = InterstitialAdReceiver.class.getSimpleName();

    private Context
        context;

    private String
        funnelId;

    private PendingIntent
        nextIntent;

    private String appSection;
    private boolean frequencyFlag;

    public InterstitialAdReceiver(Context context)
    {
        super();
        this.context = context;
    }

    private void sendIntent(PendingIntent nextIntent)
    {
        if (nextIntent != null)
        {
            try
            {
                nextIntent.send();
            }
            catch (CanceledException e)
            {
                e.printStackTrace();
                new StringBuilder("Exception:").append(e.getMessage());
            }
        }
    }

    /**
     * Launches the Ad.  
     * @param context The context object
     * @param nextIntent The next intent to launch.  This will usually be the intent that was going to be launched before the interstitial made it intercept it.
     * @param funnelId The funnel reference that will be used for tracking events in this intent across the activation process.
     * @param appSection The App Section to tell the interstitial what context it is being launched from.
     * @param frequencyFlag If false, show on every call.  Else use current frequency setting. 
     * @throws JSONException
     */
    private void launchAd(Context context, PendingIntent nextIntent, String funnelId, String appSection, boolean frequencyFlag) throws JSONException
    {
        if (frequencyFlag) 
            InterstitialHelper.showOrSkip(context, nextIntent, funnelId, appSection);
        else {
            Intent launchTermsActivity = new Intent(context, InterstitialAd.class);           
            launchTermsActivity.putExtra("nextIntent", nextIntent);
            launchTermsActivity.putExtra("appSection", appSection);
            launchTermsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchTermsActivity);
        }
    }

    public void handleIntent(Intent intent)
    {
        if (intent.getAction().equals("INTERSTITIAL_AD"))
        {
            nextIntent = intent.getParcelableExtra("nextIntent");

            if(ApiUrlBuilder.getInstance(context).isConnected())
            {
                this.funnelId = UUID.randomUUID().toString();
                appSection = intent.getStringExtra("appSection");
                frequencyFlag = intent.getBooleanExtra("frequencyFlag", true);

                try
                {
                    launchAd(context, nextIntent, funnelId, appSection, frequencyFlag);
                }
                catch (Exception ex)
                {
                    sendIntent(nextIntent);
                    InterstitialHelper.sendAdStatus(context, false, "Error: " + ex.getMessage());
                }
            }
            else
            {
                sendIntent(nextIntent);
                InterstitialHelper.sendAdStatus(context, false, "Error: " + "Network unavailable");
            }
        }
    }

}
