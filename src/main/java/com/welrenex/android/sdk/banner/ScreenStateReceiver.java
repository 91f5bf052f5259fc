package com.welrenex.android.sdk.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Clears the banner when the screen goes off, and loads a new ad when the user is back while the
 * banner is visible.
 */
class ScreenStateReceiver extends BroadcastReceiver {

	final BannerView banner;

	ScreenStateReceiver(BannerView banner) {
		this.banner = banner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			banner.currentUrl = BannerView.ABOUT_BLANK;
			banner.webView.loadUrl(banner.currentUrl);
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && banner.visible) {
			banner.loadAdFromSection(null, null, null);
			banner.webView.loadUrl(banner.currentUrl);
		}
	}
}
