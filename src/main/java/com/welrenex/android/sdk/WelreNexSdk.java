package com.welrenex.android.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.evririo.lockscreen.Lockscreen;
import com.welrenex.android.sdk.system.activation.DeviceInfo;
import com.welrenex.android.sdk.system.activation.SdkInfo;
import com.welrenex.android.sdk.system.event.AnalyticsTracker;
import com.welrenex.android.sdk.system.config.init.SdkInitializer;
import com.welrenex.android.sdk.system.service.WelreNexService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WelreNexSdk
  {
    private static WelreNexSdk instance = null;
    private final Context context;
    // The serviceConnection callback for the WelreNexService
    private final ServiceConnection serviceConnection = new WelreNexServiceConnection(this);
    // Handed to the service as replyTo so the service can send its results back.
    final Messenger messenger = new Messenger(new WelreNexHandler(this));
    // The service messenger which sends messages to the WelreNexService
    Messenger serviceMessenger = null;
    // Listeners to notify when a campaign is accepted or declined.
    private final ArrayList statusListeners = new ArrayList();
    private final ArrayList bundleListeners = new ArrayList();
    
    String campaignUrl;
    Date campaignExpiry;
    
    private boolean initialized = false;
    
    // Search URL
    private String searchUrlTemplate = "https://www1.search.ask.com/web?q=%s&uuid=%s&brand=%s&model=%s&mobilePlatformVersion=%s&mobilePlatformBuildNumber=%s&serviceProvider=%s";
    private String oCode = "YOUR_PARTNER_CODE";
    
    private String apiUrlTemplate = "https://api.lockscreen-search.example/lockscreen/search?q=%s&access_token=%s&brand=%s&model=%s&platformVersion=%s&serviceProvider=%s";
    
    static {
        final Looper mainLooper = Looper.getMainLooper();
        new Handler(mainLooper).post(new Runnable() {
          public void run() {
          }
        });
    }

    private WelreNexSdk(Context context)
    {
        this.context = context;
        
        SdkInitializer.getInstance(context).initialize();
        
        logAppLaunch();
        context.bindService(new Intent(context, WelreNexService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        
        boolean lockscreenPresent;
        try
        {
          Class.forName("com.evririo.lockscreen.Lockscreen");
          lockscreenPresent = true;
        }
        catch (ClassNotFoundException e)
        {
          lockscreenPresent = false;
        }
        if (lockscreenPresent)
        {
          Lockscreen.init((Application) context.getApplicationContext());
        }
    }

    public static synchronized WelreNexSdk getInstance(Context context)
    {
        if (WelreNexSdk.instance == null) {
            if (context.equals(context.getApplicationContext())) {
                WelreNexSdk.instance = new WelreNexSdk(context);
            } else {
                WelreNexSdk.instance = new WelreNexSdk(context.getApplicationContext());
            }
        }
        return WelreNexSdk.instance;
    }
    
    /**
     * The listener hears the next campaign accept or decline, and is then dropped.
     */
    public void addCampaignStatusListener(CampaignStatusListener listener) {
        statusListeners.add(listener);
    }

    public void addBundleListener(BundleListener listener) {
        bundleListeners.add(listener);
    }

    void notifyListenersAccepted(String campaignUrl, Date campaignExpiry) {
        CampaignStatusListener listener;
        for (Iterator i = statusListeners.iterator(); i.hasNext(); listener.onAccepted(1)) {
            listener = (CampaignStatusListener)i.next();
        }
        statusListeners.clear();
    }
    
    private void logAppLaunch() {
        SharedPreferences prefs = context.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);
        
        if (prefs.getBoolean("firstLaunch", true)) {
            logAppInstall();
            prefs.edit().putBoolean("firstLaunch", false).commit();
        }
        
        Intent intent = new Intent(context, WelreNexService.class);
        intent.setAction("LOG_APP_LAUNCH");
        context.startService(intent);
    }
    
    private void logAppInstall() {
        Intent intent = new Intent(context, WelreNexService.class);
        intent.setAction("LOG_APP_INSTALL");
        context.startService(intent);
    }
    
    final void notifyListenersDeclined() {
        CampaignStatusListener listener;
        for (Iterator i = statusListeners.iterator(); i.hasNext(); listener.onDeclined(1)) {
            listener = (CampaignStatusListener)i.next();
        }
        statusListeners.clear();
    }

    public String getFaqUrl(int phoneCampaign) {
        if (1 == phoneCampaign) {
              return "http://apn.ask.com/mobile/lockscreen_FAQ.html";
        }
        else if (0 == phoneCampaign) {
              return "https://www.lockscreen-sdk.example/lockscreen_FAQ.html";
        }
        return null;
    }

    public String getSearchUrl(String query, int phoneCampaign) {
        SharedPreferences prefs = context.getSharedPreferences("o_code_override", Context.MODE_PRIVATE);
        String searchUrl = searchUrlTemplate + "&o="+ prefs.getString("o_code", oCode);
        new StringBuilder("=> Standalone URL for Search: ").append(searchUrl);
        if (1 == phoneCampaign) {
            return String.format(searchUrl, Uri.encode(query),
                                 Uri.encode(SdkInfo.getUniqueUserId(context)),
                                 Uri.encode(DeviceInfo.getManufacturer()),
                                 Uri.encode(DeviceInfo.getModel()),
                                 Uri.encode(DeviceInfo.getOsVersion()),
                                 Uri.encode(DeviceInfo.getBuildDisplay()),
                                 Uri.encode(DeviceInfo.getNetworkOperatorName(context)));
        }
        else if (0 == phoneCampaign) {
            return String.format(apiUrlTemplate, Uri.encode(query),
                                 Uri.encode(SdkInfo.getAccessToken(context)),
                                 Uri.encode(DeviceInfo.getManufacturer()),
                                 Uri.encode(DeviceInfo.getModel()),
                                 Uri.encode(DeviceInfo.getOsVersion()),
                                 Uri.encode(DeviceInfo.getNetworkOperatorName(context)));
        }
        return null;
    }

    public void resetCampaign() {
        campaignExpiry = null;
        campaignUrl = null;
    }
    
    final void sendRegistrationStatus(int status, ArrayList phoneCampaigns) {
        try {
            Intent intent = new Intent(context, WelreNexService.class);
            intent.setAction("REGISTRATION");
            intent.putExtra("status", status);
            intent.putExtra("campaignTypeId", phoneCampaigns);
            context.startService(intent);
        } catch (Exception e) {
        String errorCode = e.getClass().getSimpleName();
        String errorMessage = e.getMessage();
        Map<String, Object> additionalInfo = new HashMap<String, Object>();
        additionalInfo.put("errorCode", errorCode);
        additionalInfo.put("errorMessage", errorMessage);
        AnalyticsTracker.getInstance(context, "AnchoSDK").track(
                context, "Error", additionalInfo, null);
        }
        
        
    }

    void notifyBundleListeners(Bundle bundle) {
        BundleListener listener;
        for (Iterator i = bundleListeners.iterator(); i.hasNext(); listener.onBundleReceived(bundle)) {
            listener = (BundleListener)i.next();
        }
    }
    
    public final void logPartnerEvent(String partnerEventName, Map partnerMap, String appSection) {
        if (appSection == null) {
            appSection = "";
        } else {
            if (appSection.length() > 20) {
                appSection = appSection.substring(0, 20);
            }
        }
        
        Intent intent = new Intent(context, WelreNexService.class);
        HashMap map = new HashMap();
        map.putAll(partnerMap);
        intent.setAction("LOG_PARTNER_EVENT");
        intent.putExtra("partnerMap", map);
        intent.putExtra("partnerEventName", partnerEventName);
        intent.putExtra("appSection", appSection);
        context.startService(intent);
    }
  }
