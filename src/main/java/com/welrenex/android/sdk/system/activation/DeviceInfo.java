/*
 * Supplies device values for the request URLs from Build fields, the telephony service and stored
 * preferences. The string getters replace a null or empty value with "NotAvailable", so
 * ApiUrlBuilder always gets a non-empty string to encode.
 */
package com.welrenex.android.sdk.system.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {

        public static final String getModel() {
                String ret;
                final String model = Build.MODEL;
                if ( (model == null) || (model.length() == 0) ) {
                        ret = "NotAvailable";
                } else {
                        ret = model;
                }
                return ret;
        }

        public static final String getNetworkOperatorName( final Context context ) {
                final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                final String operatorName = manager.getNetworkOperatorName();
                final String ret;
                if ( (operatorName == null) || (operatorName.length() == 0) ) {
                        ret = "NotAvailable";
                } else {
                        ret = operatorName;
                }
                return ret;
        }

        /**
         * Reads the value that EligibilityManager saves from the eligibility response in the same
         * ANCHO_SDK_PREFS file. -1 means nothing has been stored yet, and ApiUrlBuilder treats any
         * negative value as absent.
         */
        public static final int getDeviceId( final Context context ) {
        	final SharedPreferences prefs = context.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);
            return prefs.getInt("deviceId", -1 /* default */);
        }

        public static final String getManufacturer() {
                String ret;
                if ( (Build.MANUFACTURER == null) || (Build.MANUFACTURER.length() == 0) ) {
                        ret = "NotAvailable";
                } else {
                        ret = Build.MANUFACTURER;
                }
                return ret;
        }
        
        /**
         * Build.DISPLAY is the build id string meant for showing to users, and it is sent as the
         * display value.
         */
        public static final String getBuildDisplay() {
        	String ret;
            if ( (android.os.Build.DISPLAY == null) || (android.os.Build.DISPLAY.length() == 0) ) {
                    ret = "NotAvailable";
            } else {
                    ret = android.os.Build.DISPLAY;
            }
            return ret;
        }

        /**
         * Returns the user-visible release string, not the numeric API level.
         */
        public static final String getOsVersion() {
                String ret;
                if ( (Build.VERSION.RELEASE == null) || (Build.VERSION.RELEASE.length() == 0) ) {
                        ret = "NotAvailable";
                } else {
                        ret = Build.VERSION.RELEASE;
                }
                return ret;
        }
}
