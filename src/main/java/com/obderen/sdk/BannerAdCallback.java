/*
 * Callback with a single method, invoked when a banner is ready.
 */
package com.obderen.sdk;

public interface BannerAdCallback {

	void onReady();

}
