/*
 * Requests a new banner layout later; BannerView.onLayout posts it when its bounds change.
 */
package com.welrenex.android.sdk.banner;

/**
 * The Class LayoutRunnable.
 */
class LayoutRunnable implements Runnable
{
	final BannerView banner;

	LayoutRunnable(BannerView banner)
	{
		this.banner = banner;
	}

	@Override
	public void run()
	{
		banner.requestLayout();
	}
}
