/*
 * Stand-in for Google Play services' location client (no registry serves it as a jar). It
 * connects at once and hands on to the platform LocationManager: the last location is the newest
 * last-known fix of the enabled providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public void connect() {
        connected = true;
        callbacks.onConnected(null);
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    public Location getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }
}
