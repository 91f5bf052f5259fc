/*
 * UI-thread runnable that refreshes the helper's ad, but only after createBanner has set its web
 * view.
 */
package com.obderen.sdk;

class BannerRefresher implements Runnable {
	final BannerAdHelper owner;

	BannerRefresher(BannerAdHelper owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		if(owner.adView != null) {
			owner.refreshAd();
		};
	}
}
