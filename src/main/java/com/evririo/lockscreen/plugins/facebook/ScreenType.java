/*
 * Screens the plugin shows; each constant's ordinal is used as a screen index.
 */
package com.evririo.lockscreen.plugins.facebook;

public enum ScreenType {
	Feed
}
