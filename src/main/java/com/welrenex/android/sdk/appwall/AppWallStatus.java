/*
 * Result codes stored under "status": 1 for OK, 2 for a temporary error, 3 for a permanent error.
 */
package com.welrenex.android.sdk.appwall;

public enum AppWallStatus {
	
	OK (1),
	TEMP_ERROR (2),
	PERM_ERROR (3)
	;
	
	private int code;
	
	AppWallStatus(int code) {
		this.code = code;
	}
	
	public final int getCode() {
		return code;
	}

}
