/* Stand-in for Google Play services (no registry serves it as a jar): the exception type only. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
