/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.evririo.lockscreen.lib;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.evririo.lockscreen.permission.C2D_MESSAGE";
    }
}
