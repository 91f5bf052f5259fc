/*
 * An IOException subtype that carries only a message; BaseFacebookTask's doInBackground turns it
 * into an OAuthError result.
 */
package com.evririo.lockscreen.plugins.facebook.data;

import java.io.IOException;

public class RequestException extends IOException{

    public RequestException(String message){
        super(message);
    }
}
