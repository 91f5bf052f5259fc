/*
 * Callback contract that reports a single supported/unsupported flag through onChanged.
 */
package com.evririo.lockscreen.launcher;

public abstract class  StateCallback {
    public abstract void onChanged(boolean isSupported); 
}
