/*
 * Consumes the interstitial page's console messages: returning true marks each one handled, so
 * WebView does not log it itself.
 */
package com.welrenex.android.sdk.interstitials;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class AdChromeClient extends WebChromeClient {

	final InterstitialAd ad;

	AdChromeClient(InterstitialAd Ad) {
		this.ad = Ad;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage msg)
	{
		new StringBuilder().append(msg.message()).append(" -- From line ").append(msg.lineNumber()).append(" of ").append(msg.sourceId());
		return true;
	}

}
