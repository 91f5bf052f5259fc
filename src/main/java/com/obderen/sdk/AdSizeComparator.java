package com.obderen.sdk;

import java.util.Comparator;

/**
 * Comparator for interstitial ad sizes
 *
 */
class AdSizeComparator implements Comparator<BannerAdSize> {

	final AdCacheManager cacheManager;
	
	AdSizeComparator(AdCacheManager cacheManager) {
		super();
		this.cacheManager = cacheManager;
	}

	/**
	 * Compares two {@link BannerAdSize} instances for ordering. BannerAdSize instances
	 * are ordered in descending order, according to their width.
	 * @param size1 The first size.
	 * @param size2 The second size.
	 */
	public int compareSizes(BannerAdSize size1, BannerAdSize size2) {
		// Wider sizes sort first, and equal widths compare as 0 whatever their heights. For
		// example, 320x50 and 320x480 keep their input order under Collections.sort, which is
		// stable.
		return (size1.getWidth() > size2.getWidth() ? -1 : (size1.getWidth() < size2.getWidth() ? 1 : 0));
	}

	@Override
	public int compare(BannerAdSize size1, BannerAdSize size2) {
		return compareSizes(size1, size2);
	}
}
