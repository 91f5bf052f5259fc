package com.welrenex.android.sdk.banner;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * The Class BannerChromeClient.
 */
class BannerChromeClient extends WebChromeClient
{
	/**The banner view instance.*/
	final BannerView banner;
	
	/**
	 * Instantiates a new OC banner chrome client.
	 * 
	 * @param banner
	 *            the banner
	 */
	BannerChromeClient(BannerView banner)
	{
		super();
		this.banner = banner;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage message)
	{
		// Returning true marks each console message from the ad page as handled, so it is not
		// logged.
		return true;
	}
}
