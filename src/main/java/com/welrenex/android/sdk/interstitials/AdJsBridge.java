/*
 * Lets the ad page's JavaScript decline the ad, which sends a successful status and closes the
 * activity.
 */
package com.welrenex.android.sdk.interstitials;

import android.webkit.JavascriptInterface;

class AdJsBridge {

	final InterstitialAd ad;

	AdJsBridge(InterstitialAd context) {
		this.ad = context;
	}

	@JavascriptInterface
	public void onDecline() {
		InterstitialHelper.sendAdStatus(ad.getApplicationContext(), true, "User Declined ad");
		ad.finish();
	}

}
