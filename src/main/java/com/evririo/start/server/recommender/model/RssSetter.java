/*
 * Adds RSS settings to a URL setter: a more-info URL, an alternative URL, an APK name and two
 * display flags. copy builds the duplicate that getCopySetter returns for RSS.
 */
package com.evririo.start.server.recommender.model;

/**
 * RssSetter
 */
public class RssSetter extends UrlSetter {
    /**
     * RssSetter does not override equals or hashCode. Two RssSetters differing only in these five
     * fields therefore compare equal under UrlSetter.equals.
     */
    private String moreInfoUrl;
    private String alternativeUrl;
    private String apkName;
    private Boolean reportImpressions;
    private Boolean displayDate;

    public RssSetter() {
        super();
        // Replaces the URL type set by the UrlSetter constructor.
        this.type = SetterType.RSS;
    }

    /**
     * Final, so subclasses cannot change what AbstractSetter.getCopySetter returns for the RSS
     * case. Copies the abstract fields, the on/off flags, url, logoUrl and the query string
     * parameters, then this class's own fields.
     */
    public final RssSetter copy() {
        RssSetter rssSetter = new RssSetter();

        copyAbstractFields(rssSetter);
        copyOnOffFields(rssSetter);

        rssSetter.setUrl(getUrl());
        rssSetter.setLogoUrl(getLogoUrl());
        rssSetter.setQueryStringParams(getQueryStringParams());
        // The Boolean flags and URLs are copied as references, so nulls stay null in the copy.
        rssSetter.setReportImpressions(getReportImpressions());
        rssSetter.setDisplayDate(getDisplayDate());
        rssSetter.setMoreInfoUrl(getMoreInfoUrl());
        rssSetter.setAlternativeUrl(getAlternativeUrl());
        rssSetter.setApkName(getApkName());

        return rssSetter;
    }

    public String getAlternativeUrl() {
        return alternativeUrl;
    }

    public String getApkName() {
        return apkName;
    }

    public Boolean getDisplayDate() {
        return displayDate;
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }

    public Boolean getReportImpressions() {
        return reportImpressions;
    }

    public void setAlternativeUrl(String alternativeUrl) {
        this.alternativeUrl = alternativeUrl;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setDisplayDate(Boolean displayDate) {
        this.displayDate = displayDate;
    }

    public void setMoreInfoUrl(String moreInfoUrl) {
        this.moreInfoUrl = moreInfoUrl;
    }

    public void setReportImpressions(Boolean reportImpressions) {
        this.reportImpressions = reportImpressions;
    }

    @Override
    public String toString() {
        // The three values are appended without separators, directly after the inherited text.
        // reportImpressions and displayDate are left out.
        String result = super.toString();
        result += "moreInfoUrl='" + moreInfoUrl + "'";
        result += "alternativeUrl='" + alternativeUrl + "'";
        result += "apkName='" + apkName + "'";
        return result;
    }
}
