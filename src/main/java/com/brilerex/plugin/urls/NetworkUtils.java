package com.brilerex.plugin.urls;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.evririo.lockscreen.receivers.ConnectionStateListener;

import java.net.URLEncoder;
import java.util.List;

public class NetworkUtils {
    private static final CharSequence androidToken = "android";

    // use getImei to avoid possible null value
    private static String deviceImei = null;

    private static ConnectivityManager connectivityManager = null;
    private static TelephonyManager telephonyManager = null;

    public static String getImei(Context c) {
        if (deviceImei == null) {
            initTelephonyManager(c);
            deviceImei = telephonyManager.getDeviceId();
            if(deviceImei == null)
            	deviceImei = "0";
        }
        return deviceImei;
    }
    
    /**
     * The base url has to end with '?' or '&' so the common parameters can be appended.
     * The server is the content server url that ChangeContentURLReceiver stores
     * (livescreen_prefs/contentserverurl, e.g. "http://host:8080/smartphone/").
     * Result url looks like:
     * ...smartAPI?action=launchmessage&lang=en_US&version=3.1.5&imei=0
     */
    public static String buildLaunchMessageUrl (Context c, String cur_version) {
        String serverUrl = c.getSharedPreferences("livescreen_prefs", Context.MODE_PRIVATE)
                .getString("contentserverurl", "http://203.0.113.10:8080/smartphone/");
        return appendCommonParams(c,
                serverUrl + "smartAPI?action=launchmessage&",
                cur_version);
    }
    public static String appendCommonParams(Context c, String baseUrl, String cur_version) {
        baseUrl += "lang=en_US";
        String curVer = cur_version.replace(androidToken, "");
        
        baseUrl += "&version=" + curVer;
        baseUrl += "&imei=" + getImei(c);
        
        return baseUrl;
    }
    
	public static boolean isWifiConnected(Context c) {
		if(connectivityManager == null)
			connectivityManager = (ConnectivityManager)c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() 
			== NetworkInfo.State.CONNECTED;
	}
	
    public static String getWifiSsidList(Context c) {
        StringBuilder ssidList = new StringBuilder();
        if (isWifiConnected(c)) {
            WifiManager wifi = (WifiManager) c.getSystemService(
                    Context.WIFI_SERVICE);
            List<ScanResult> results = null;
            if (wifi != null) {
                results = wifi.getScanResults();
            }
            if (results == null) {
                return "";
            }
            for (ScanResult result : results) {
                ssidList.append(",").append(result.SSID);
            }
        }
        return ssidList.length() != 0 ? ssidList.substring(1) : "";
    }

    public static String getCarrierNameEncoded(Context c) {
        String carrier = "";
        Cursor mCursor = null;
        if (ConnectionStateListener.getInstance().isConnectedNow()) {
            try {
                mCursor = c.getContentResolver().query(
                        Uri.parse("content://telephony/carriers/preferapn"),
                        new String[]{"name"}, null, null, null);
                if (mCursor != null && mCursor.moveToFirst()) {
                    carrier = mCursor.getString(0);
                }
            } catch (SecurityException sec) {
                sec.printStackTrace();
            }   catch (Exception ex) {
            	ex.printStackTrace();
            }
            finally
            {
            	if (mCursor != null){
            		mCursor.close();
            	}
            }
        }
        return URLEncoder.encode(carrier);
    }
    
    public static String getCurrentSsid(Context context) {
        String ssid = null;
        ssid = getConnectedSsid(context);
        return ssid;
    }
    private static WifiInfo getWifiInfo(Context context){
    	WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	return wifiMan.getConnectionInfo();
    }
	private static String getConnectedSsid(Context context) {
		return (isWifiConnected(context)) ? getWifiInfo(context).getSSID() : "";
	}
	
	private static void initTelephonyManager(Context c) {
		if(telephonyManager == null)
        	telephonyManager = (TelephonyManager)c.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

}
