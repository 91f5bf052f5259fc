/*
 * Adds a URL, a logo URL and a query string to an on/off setter. It extends equality and hashing
 * with these three fields. RssSetter builds on it, and SearchUrlSetter is copied through the same
 * setters.
 */
package com.evririo.start.server.recommender.model;

/**
 * UrlSetter
 */
public class UrlSetter extends OnOffApp {

    private String url;
    private String logoUrl;
    private String queryStringParams;

    /**
     * RssSetter's constructor replaces this URL type with RSS. AbstractSetter.getCopySetter has no
     * URL case, so for a plain UrlSetter it returns null.
     */
    public UrlSetter() {
        this.type = SetterType.URL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // OnOffApp does not override equals, so this compares the AbstractSetter fields and the
        // enable, toggle and visible flags are not compared.
        if (!super.equals(o)) return false;

        UrlSetter urlSetter = (UrlSetter) o;

        if (logoUrl != null ? !logoUrl.equals(urlSetter.logoUrl) : urlSetter.logoUrl != null) return false;
        if (url != null ? !url.equals(urlSetter.url) : urlSetter.url != null) return false;
        if (queryStringParams != null ? !queryStringParams.equals(urlSetter.queryStringParams) : urlSetter.queryStringParams != null) return false;

        return true;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getQueryStringParams() {
        return queryStringParams;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Starts from the AbstractSetter hash over its seven fields, then folds in url, logoUrl
        // and queryStringParams. This matches what equals compares.
        int result = super.hashCode();
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (logoUrl != null ? logoUrl.hashCode() : 0);
        result = 31 * result + (queryStringParams != null ? queryStringParams.hashCode() : 0);
        return result;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setQueryStringParams(String urlParams) {
        this.queryStringParams = urlParams;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // The query string is labelled urlParams here, after the setter's parameter name.
        return "UrlSetter{" +
                "url='" + url + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", urlParams='" + queryStringParams + '\'' +
                "} " + super.toString();
    }
}
