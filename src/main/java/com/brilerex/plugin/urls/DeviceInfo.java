package com.brilerex.plugin.urls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {

    private static DisplayMetrics displayMetrics = null;
    private static Display defaultDisplay = null; 
    private static Point screenSize = null;
	
	public static int dpToPx(Context context, int dp) {
	    float density = getDisplayMetrics(context).density;
	    return (int)(dp * density + 0.5);
	}
	
	public static long getTotalMemoryMb() {
		long retVal = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			String line = reader.readLine();
			String[] strTotal = line.split("\\s+");
			retVal = Integer.valueOf(strTotal[1]) / 1024;
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	public static long getStorageSizeMb(File path) {
		long retVal = 0;
		try {
			StatFs dataDirStat = new StatFs(path.getPath());
			long blockSize = dataDirStat.getBlockSize();
			long blocks = dataDirStat.getBlockCount();
			retVal = blockSize * blocks / (1024 * 1024); // in Mb //
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	public static DisplayMetrics getDisplayMetrics(Context c) {
	    if (displayMetrics == null) {
		displayMetrics = new DisplayMetrics();
		getDefaultDisplay(c).getMetrics(displayMetrics);
	    }
	    return displayMetrics;
	}
	
	public static Display getDefaultDisplay(Context c){
		if(defaultDisplay == null){
			WindowManager mWindowManager = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
			defaultDisplay = mWindowManager.getDefaultDisplay();	
		}
		return defaultDisplay;
	}
	
	public static String getModel() {
		return Build.MODEL;
	}
	
	@SuppressLint("NewApi")
	public static Point getScreenSize(Context c) {
		if (screenSize == null)
			screenSize = new Point();
		Display display = getDefaultDisplay(c);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(screenSize);
		} else {
			screenSize.x = display.getWidth();//getSize is only available from api 13
			screenSize.y = display.getHeight();
		}
		return screenSize;
	}
	
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getDeviceId(Context c) {
		return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	
	public static boolean isHtc() {
		return getModel().toLowerCase().contains("htc");
	}
	
	public static boolean isSony() {
		return getManufacturer().toLowerCase().contains("sony");
	}
	
	public static boolean isSamsung() {
		return getManufacturer().toLowerCase().contains("samsung");
	}

	public static boolean isSamsungModelI930() {
		return getModel().contains("GT-I930");
	}
	public static boolean isSamsungModelI950() {
		return getModel().contains("GT-I950");
	}
	public static boolean isSamsungSpecialModel() {
		return isSamsung() && (isSamsungModelI930() || isSamsungModelI950());
	}
	
}
