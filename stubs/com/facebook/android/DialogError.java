/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which no registry serves:
 * an error of the sign-in step itself (the sign-in could not be shown or finished).
 */
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
