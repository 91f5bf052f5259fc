/*
 * Banner ad controller holding a size, a fixed-size flag set only in the constructor, and an
 * optional BannerAdHelper. onWillAppear starts the helper when one is set, and logRotation
 * reapplies scaling through it whenever bannerListener is non-null.
 */
package com.obderen.sdk;

public class BannerAd extends AdController {

    private BannerAdHelper banner;
    private boolean fixedSize = false;

    public BannerAdSize adSize = BannerAdSize.SIZE_320x50;
    protected BannerAdHelper.ScalingBannerView bannerListener;

    /**
     * AdCacheManager builds its cache requests from instances created with true.
     */
    public BannerAd(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    @Override
    public void logRotation(final int rotation, double displayDensity) {
        super.logRotation(rotation, displayDensity);
        if (bannerListener != null) {
            getBanner().applyScale(rotation, displayDensity);
        }
    }

    protected void setBanner(BannerAdHelper banner) {
        this.banner = banner;
    }

    @Override
    public void onWillAppear() {
        super.onWillAppear();
        if (banner != null) {
            banner.start();
        }
    }

    public boolean isFixedSize() {
        return fixedSize;
    }

    protected BannerAdHelper getBanner() {
        return banner;
    }
}
