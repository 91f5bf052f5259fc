package com.welrenex.android.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welrenex.android.sdk.system.activation.EligibilityManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

class WelreNexHandler extends Handler
  {
    final WelreNexSdk welreNex;
    
    WelreNexHandler(WelreNexSdk welrenex)
    {
        super();
        welreNex = welrenex;
    }
    
    public void handleMessage(Message msg)
    {
        int response = msg.getData().getInt("response");
        String reason = msg.getData().getString("reason");
        if (reason == null) {
            reason = "";
        }
        Bundle bundle = new Bundle();
        switch (msg.what)
          {
            case 3: 
           
                new StringBuilder("ELIGIBILITY CHECK COMPLETED: ").append(response);
                
                ArrayList phoneCampaigns = (ArrayList)msg.getData().getSerializable("campaignTypeId");
                welreNex.sendRegistrationStatus(response, phoneCampaigns);
                bundle.putString("status", EligibilityManager.getStatusName(response));
                bundle.putInt("statusCode", response);
                if (response == 2 || response == -1)
                  {
                    bundle.putString("reason", reason);
                  }
                bundle.putString("eligibility_body", msg.getData().getString("eligibility_body"));
                welreNex.notifyBundleListeners(bundle);
                break;
              
            case 4: 
                new StringBuilder("MSG_TERMS_ACCEPTED: ").append(response);
                welreNex.sendRegistrationStatus(response, (ArrayList)msg.getData().getSerializable("campaignTypeId"));
                bundle.putString("status", "Accepted");
                bundle.putInt("statusCode", response);
                welreNex.notifyBundleListeners(bundle);
                break;
              
            case 5: 
                new StringBuilder("MSG_TERMS_DECLINED: ").append(response);
                welreNex.sendRegistrationStatus(response, (ArrayList)msg.getData().getSerializable("campaignTypeId"));
                bundle.putString("status", "Declined");
                bundle.putInt("statusCode", response);
                welreNex.notifyBundleListeners(bundle);
                break;
            case 6: 
                new StringBuilder("MSG_AD_COMPLETED: ").append(msg.getData().getBoolean("result"));
                bundle.putString("status", msg.getData().getBoolean("result") ? "ad_finished" : "ad_not_shown");
                if (msg.getData().getString("reason") != null)
                  {
                    bundle.putString("reason", msg.getData().getString("reason"));
                  }
                if (msg.getData().getString("adtype") != null)
                  {
                    bundle.putString("adtype", msg.getData().getString("adtype"));
                  }
                welreNex.notifyBundleListeners(bundle);
                break;
            case 8:
                if (msg.getData().containsKey("success")) {
                    if (msg.getData().getBoolean("success") && msg.getData().containsKey("url") && msg.getData().containsKey("expires")) {
                        welreNex.campaignUrl = msg.getData().getString("url");
                        String expires = msg.getData().getString("expires");
                        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
                        try {
                            welreNex.campaignExpiry = df.parse(expires);
                            welreNex.notifyListenersAccepted(welreNex.campaignUrl, welreNex.campaignExpiry);
                        } catch (ParseException e) {
                            welreNex.notifyListenersDeclined();
                        }
                    } else {
                        welreNex.notifyListenersDeclined();
                    }
                } else {
                    welreNex.notifyListenersDeclined();
                }
              break;
            default: 
                super.handleMessage(msg);
          }
      }
  }
