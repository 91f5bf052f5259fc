/*
 * Defers a size change: it carries the width and page scale from applyScale and hands them to the
 * helper's container on the web view's queue.
 */
package com.obderen.sdk;

class BannerScaleTask implements Runnable {
	final BannerAdHelper owner;
	final int width;
	final double scale;

	BannerScaleTask(BannerAdHelper bannerAdHelper, int windowSize, double pageScale) {
		this.owner = bannerAdHelper;
		this.width = windowSize;
		this.scale = pageScale;
	}
	@Override
	public void run() {
		owner.webView.onSizeReady(width, scale);
	}
}
