/*
 * Callbacks BannerView sends each added listener when its ad page starts, fails, loads or is
 * clicked.
 */
package com.welrenex.android.sdk.banner;

public interface OCBannerAdListener
{

	public void onAdStarted(BannerView ad);

	public void onAdFailed(BannerView ad, int errorCode);

	public void onAdLoaded(BannerView ad);

	public void onAdClicked(BannerView ad);
}
