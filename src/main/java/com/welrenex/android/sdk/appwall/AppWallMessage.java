/*
 * Fixed message texts: FEATURE_NOT_AVAILABLE is shown to users as a toast, and the others become
 * status reasons or result reasons.
 */
package com.welrenex.android.sdk.appwall;

public enum AppWallMessage {
	
	FEATURE_NOT_AVAILABLE ("This feature is not available."),
	WEBVIEW_CACHE_BAD ("WebView Cache was bad."),
	WEBVIEW_CACHE_ERROR ("WebView Cache Error"),
	APPWALL_URL_MISSING ("Response from server did not include app wall URL."),
	SERVER_DEFER ("Server Defer")
	;
	
	private String message;
	
	AppWallMessage(String message) {
		this.message = message;
	}
	
	public final String getMessage() {
		return message;
	}
	
}
