package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.evririo.lockscreen.location.LockscreenCache;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Adds the network, location, cell, locale and device parameters that the deal server and the deal
 * pages take. A value that is not known is left out.
 */
public class CouponRequestParams {

    public static void addMccMnc(TelephonyManager telephonyManager, List<NameValuePair> params) {
        // The operator is the MCC (3 digits) followed by the MNC (2 or 3 digits).
        String operator = telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
        if (operator != null && operator.length() > 3) {
            params.add(new BasicNameValuePair("mcc", operator.substring(0, 3)));
            params.add(new BasicNameValuePair("mnc", operator.substring(3)));
        }
    }

    public static void addLocation(List<NameValuePair> params, Context context) {
        Location location = LockscreenCache.getInstance().getLocation();
        if (location != null) {
            params.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
            params.add(new BasicNameValuePair("lon", String.valueOf(location.getLongitude())));
        }
    }

    public static void addCellInfo(TelephonyManager telephonyManager, List<NameValuePair> params) {
        CellLocation cellLocation = null;
        try {
            cellLocation = telephonyManager != null ? telephonyManager.getCellLocation() : null;
        } catch (SecurityException e) {
            // without the location permission the cell stays unknown
        }
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) cellLocation;
            params.add(new BasicNameValuePair("cellid", String.valueOf(gsm.getCid())));
            params.add(new BasicNameValuePair("lac", String.valueOf(gsm.getLac())));
        }
    }

    public static void addLocale(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
    }

    public static void addDeviceInfo(List<NameValuePair> params, Context context) {
        params.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
        params.add(new BasicNameValuePair("model", Build.MODEL));
        params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (!TextUtils.isEmpty(version)) {
                params.add(new BasicNameValuePair("app_version", version));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the own package is always found
        }
    }
}
