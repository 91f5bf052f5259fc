/*
 * Consumes the terms page's console messages: onConsoleMessage returns true, so WebView treats
 * each one as handled and does not log it itself.
 */
package com.welrenex.android.sdk.devicereg.termsandconditions;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class TermsChromeClient extends WebChromeClient {
	
	final TermsAndConditionsActivity activity;
	
	TermsChromeClient(TermsAndConditionsActivity activity) {
		this.activity = activity;		
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage msg)
	{
		new StringBuilder().append(msg.message()).append(" -- From line ").append(msg.lineNumber()).append(" of ").append(msg.sourceId());
		return true;
	}

}
