/*
 * Bundle keys for app wall results, each constant holding the lowercase key string.
 */
package com.welrenex.android.sdk.appwall;

public enum AppWallExtraKey {

	REASON ("reason"),
	STATUS ("status"),
	URL ("url"),
	EXPIRES ("expires")
	;
	
	private String value;
	
	AppWallExtraKey (String value) {
		this.value = value;
	}
	
	public final String getValue() {
		return value;
	}
}
