/*
 * WebChromeClient for the app wall WebView; returning true tells the WebView that each console
 * message is handled.
 */
package com.welrenex.android.sdk.appwall;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class AppWallChromeClient extends WebChromeClient {
	
	final AppWallFragment fragment;
	
	AppWallChromeClient(AppWallFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage cm) {
		@SuppressWarnings("unused")
		String mylog = cm.message() + " -- From line " + cm.lineNumber()
				+ " of " + cm.sourceId();
		return true;
	}

}
