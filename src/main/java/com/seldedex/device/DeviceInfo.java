/*
 * Reads the device model and manufacturer from android.os.Build, substituting "NotAvailable" when
 * either value is null or empty.
 */
package com.seldedex.device;

import android.os.Build;

public class DeviceInfo {

    public static final String getModel(){
       String model = Build.MODEL;
       return (model!=null && model.length()!=0)?model:"NotAvailable";
    }

    public static final String getManufacturer(){
       String brand = Build.MANUFACTURER;
       return (brand!=null && brand.length()!=0)?brand:"NotAvailable";
    }

}
