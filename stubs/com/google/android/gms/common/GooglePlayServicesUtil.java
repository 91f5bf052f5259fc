/*
 * Stand-in for Google Play services (no registry serves it as a jar). The stand-in services in
 * stubs/ are always present, so the check answers SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
