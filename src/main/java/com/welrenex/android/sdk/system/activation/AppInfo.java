/*
 * Reads app-level values for the request URLs: the installer package name in upper case, a
 * category from the service's device info, and the app's version name. The installer and category
 * getters return "NotAvailable" when the value is missing or a lookup throws, so ApiUrlBuilder can
 * encode their result directly.
 */
package com.welrenex.android.sdk.system.activation;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.welrenex.android.sdk.system.event.AnalyticsTracker;
import com.welrenex.android.sdk.system.service.WelreNexService;

import java.util.HashMap;

public class AppInfo {
	
	/**
	 * Any exception from the package manager is treated like an app with no recorded installer. An
	 * installer such as "com.example.store" becomes "COM.EXAMPLE.STORE".
	 */
	public static final String getInstallerPackageUpper( final Context context ) {
		String ret = null;
	    try {
	    	ret = getInstallerPackageName( context );
	    } catch ( Exception stringError ) { }
	    
	    final String retObtained;
	    if ( ret == null ) {
	    	retObtained = "NotAvailable";
	    } else {
	    	retObtained = ret.toUpperCase();
	    }
	    
		return retObtained;
	}
	
	/**
	 * Reads "category" from WelreNexService.deviceInfo when that is set. A null result gives
	 * "NotAvailable". Any exception is reported to analytics as an "Error" event and also gives
	 * "NotAvailable".
	 */
	public final static String getCategory( final Context context ) {
		String ret = null;
		try {
			if ( WelreNexService.deviceInfo != null ) {
				ret = WelreNexService.deviceInfo.getString( "category" ) ;
			}
			
			if ( ret == null ) {
				ret = "NotAvailable";
			} 
		} catch ( Exception stringError ) {

			HashMap<String, String> properties = new HashMap<String, String>();
			String errorCode = stringError.getClass().getSimpleName();
			String errorMessage = stringError.getMessage();
			properties.put("errorCode", errorCode);
			properties.put("errorMessage", errorMessage);
			AnalyticsTracker.getInstance (context, "AnchoSDK").track(context, "Error", properties, null);
			
			ret = "NotAvailable";
		}
		return ret;
	}
	
	/**
	 * Reads the versionName of the app's own package. A failed lookup gives "NotAvailable", but a
	 * package that defines no versionName returns null.
	 */
	public static final String getVersionName( final Context context ) {
		String ret;
	    try {
		    final String pn = context.getPackageName();
		    final PackageInfo info = context.getPackageManager().getPackageInfo( pn, 0 );
		    final String versionName = info.versionName;
		    
		    ret = versionName;
	    } catch ( Exception err ) {
	    	ret = "NotAvailable";
	    }
	    
	    return ret;
	}

	/**
	 * May throw, and getInstallerPackageUpper catches it.
	 */
	private static String getInstallerPackageName( final Context context ) {
		final String packageName = context.getPackageName();
		final String installerPackageName = context.getPackageManager().getInstallerPackageName( packageName );
		return installerPackageName;
	}
	
}
