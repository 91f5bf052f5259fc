/*
 * Holds one partner entry as parsed by PartnerConfigManager.loadPartners, with all thirteen values
 * fixed at construction. Only the oCode, the lock-screen oCode, the lock-screen branding flag and
 * the name have getters; the other nine fields are reachable only through toString.
 */
package com.seldedex.search.config;

/**
 * POJO for the configuration of a partner
 */
public class PartnerConfig {
    private final String oCode;
    private final String deviceCarrier;
    private final String id;
    private final String idType;
    private final boolean featureBranding;
    private final String model;
    private final String manufacturer;
    private final String name;
    private final boolean featureBanner;
    private final String featureBannerUrl;
    private final String featureBannerOnClickUrl;
    private final boolean featureLockscreenBranding;
    private final String ocodeLockscreen;

    /**
     * The parameter order differs from the field order: id and idType come before oCode, and
     * deviceCarrier comes after manufacturer. Most parameters are Strings, so a call with two
     * Strings swapped still compiles. loadPartners passes them in exactly this order.
     */
    public PartnerConfig(String id, String idType, String oCode, String model, String manufacturer, String deviceCarrier, boolean featureBranding, String name, boolean featureBanner, String featureBannerUrl, String featureBannerOnClickUrl, boolean featureLockscreenBranding, String ocodeLockscreen) {
        this.id = id;
        this.deviceCarrier = deviceCarrier;
        this.oCode = oCode;
        this.idType = idType;
        this.featureBranding = featureBranding;
        this.model = model;
        this.manufacturer = manufacturer;
        this.name = name;
        this.featureBanner = featureBanner;
        this.featureBannerUrl = featureBannerUrl;
        this.featureBannerOnClickUrl = featureBannerOnClickUrl;
        this.featureLockscreenBranding = featureLockscreenBranding;
        this.ocodeLockscreen = ocodeLockscreen;
    }

    public String getOcodeLockscreen() {
        return ocodeLockscreen;
    }

    public boolean isFeatureLockscreenBranding() {
        return featureLockscreenBranding;
    }

    public String getName() {
        return name;

    }

    @Override
    public String toString() {
        // Used for the debug log when an entry is stored. It leaves out featureLockscreenBranding
        // and ocodeLockscreen, so those two values never show in that log.
        return "PartnerConfig{" +
                "oCode='" + oCode + '\'' +
                ", deviceCarrier='" + deviceCarrier + '\'' +
                ", id='" + id + '\'' +
                ", idType='" + idType + '\'' +
                ", model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", featureBranding=" + featureBranding +
                ", featureBanner=" + featureBanner +
                ", featureBannerUrl='" + featureBannerUrl + '\'' +
                ", featureBannerOnClickUrl='" + featureBannerOnClickUrl + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public String getOcode() {
        return this.oCode;
    }
}
