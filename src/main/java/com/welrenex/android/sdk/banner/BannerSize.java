/*
 * Fixed banner dimensions in dp, width then height, which BannerView compares with screen width to
 * choose one.
 */
package com.welrenex.android.sdk.banner;

enum BannerSize
{
	BANNER_SMALL(300, 50), 
	BANNER_MEDIUM(320, 50), 
	BANNER_LARGE(728, 90);

	private int height;
	private int width;

	BannerSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;

	}
}
