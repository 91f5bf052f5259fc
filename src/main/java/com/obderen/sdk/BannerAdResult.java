/*
 * Holds what createBanner returns: the container view, an error flag with its message, and the
 * banner configuration used to reach the helper.
 */
package com.obderen.sdk;

import android.view.View;

public class BannerAdResult {
	private View view;
	private boolean hasError;
	private String errorMessage;
	private BannerAd owner;

	public BannerAdResult(BannerAd owner) {
		this.owner = owner;
	}

	public View getView() {
		return this.view;
	}

	
	public void applyScale(int width, double height) {
		// Without an owner this does nothing; otherwise it forwards to the helper registered
		// through setBanner.
		if (owner != null) {
			this.owner.getBanner().applyScale(width, height);
		}
	}

	/**
	 * Sets the container view that the banner ad will be inserted in.
	 */
	public void setView(View view) {
		this.view = view;
	}

	public void setErrorMessage(String message) {
		this.errorMessage = message;
	}

	public void setError(boolean b) {
		this.hasError = b;
	}

}
