/* Stand-in for Google Play services (no registry serves it as a jar): the result code of a check. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
