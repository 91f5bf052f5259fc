/*
 * Checked exception that carries a message together with its underlying cause.
 */
package com.evririo.lockscreen.theme;

public class ThemeException extends Exception {

    public ThemeException(String msg, Throwable t){
        super(msg, t);
    }
}
