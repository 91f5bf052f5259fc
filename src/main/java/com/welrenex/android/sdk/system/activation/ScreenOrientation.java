/*
 * Lists four screen orientations, each with a numeric code and a label equal to its constant name.
 * Only getLabel exposes a value.
 */
package com.welrenex.android.sdk.system.activation;

public enum ScreenOrientation {
	PORTRAIT( 0, "PORTRAIT" ),
	LANDSCAPE( 1, "LANDSCAPE" ),
	REVERSE_PORTRAIT( 2, "REVERSE_PORTRAIT" ),
	REVERSE_LANDSCAPE( 3, "REVERSE_LANDSCAPE" );
	
	private int code;
	private String label;
	
	private ScreenOrientation( int code, String label ) {
		this.code = code;
		this.label = label;
	}
	
	public final String getLabel() {
		return label;
	}
}
