package com.evririo.lockscreen.location;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;

class LocationInitTask implements Runnable {

    final LockscreenCache locationProvider;
    final Context context;

    LocationInitTask(LockscreenCache lockscreenCache, Context context) {
        this.locationProvider = lockscreenCache;
        this.context = context;
    }

    @Override
    public void run() {
        boolean available = (GooglePlayServicesUtil.
                isGooglePlayServicesAvailable(context) == 0);
        Log.d(locationProvider.TAG, "service available is: " + available);
        if (!available) {
            locationProvider.updateLocation(LockscreenCache.findLastKnownLocation(context));
        }
    }
}
