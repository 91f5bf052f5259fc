package com.evririo.lockscreen.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.LockscreenApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Location provider used for the application.
 *
 */
public class LockscreenCache extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    public interface LocationListener {
        public void onLocationAvailable();
    }

    final String TAG = getClass().getSimpleName();

    private static final LockscreenCache instance = new LockscreenCache();


    private final Set<LocationListener> listeners = new CopyOnWriteArraySet<LockscreenCache.LocationListener>();

    private volatile Location lastLocation;
    private volatile boolean locationAvailable;

    private LocationClient locationClient;


    private LockscreenCache() {
        Context context = LockscreenApp.getInstance().getContext();
        locationClient = new LocationClient(context, this, this);

        ExecutorManager.INSTANCE.queueExecutor.submit(new LocationInitTask(this, context));
    }

    void updateLocation(Location location) {
        this.lastLocation = location;
        this.locationAvailable = this.lastLocation != null;
        if (this.locationAvailable) {
            for (LocationListener locationListener : this.listeners) {
                locationListener.onLocationAvailable();
            }
        }
    }



    public static LockscreenCache getInstance() {
        return instance;
    }

    static Location findLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (bestLocation == null || (l != null && l.getTime() > bestLocation.getTime())) {
                bestLocation = l;
            }
        }

        return bestLocation;
    }


    /**
     *
     * Add a {@link LocationListener} to be callbacked when a location is available.
     *
     * @param listener new listener
     */
    public void addListener(LocationListener listener) {
        this.listeners.add(listener);
    }


    /**
     *
     * Remove a {@link LocationListener} from callbacks.
     *
     * @param listener listener to remove
     */
    public void removeListener(LocationListener listener) {
        this.listeners.remove(listener);
    }


    /**
     *
     * Returns the last location retrieved. If none exists,
     * it queries the system for the last known location using
     * {@link LocationManager#getLastKnownLocation(String)}.
     *
     *
     * @return the current location as described above or null if none exists.
     */

    public Location getLocation() {
        if (!this.locationAvailable) {
            updateLocation(findLastKnownLocation(LockscreenApp.getInstance().getContext()));
        }

        return this.lastLocation;
    }




    public void connect() {
       if(!locationClient.isConnected() && !locationClient.isConnecting()) {
           locationClient.connect();
       }
    }

    public void disconnect() {
        if (locationClient.isConnected()) {
            locationClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Decide what to do based on the original request code
        switch (requestCode) {

            case 9000 :
                /*
                 * If the result code is Activity.RESULT_OK, check
                 * the service availability again
                 */
                switch (resultCode) {
                    case Activity.RESULT_OK :
                        boolean available = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(LockscreenApp.
                                getInstance().getContext()) == 0);
                        Log.d(TAG, "service available after user action is: " + available);
                        break;
                    default: break;
                }

            default:
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        updateLocation(locationClient.getLastLocation());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "failed to connect to location client");
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "location client was disconnected.");
    }
}
