/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which no registry serves:
 * an error reported by Facebook's sign-in or API.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
