/* Stand-in for Google Play services (no registry serves it as a jar): the client callbacks. */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    boolean isConnected();

    boolean isConnecting();

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
