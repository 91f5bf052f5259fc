package com.evririo.start.server.recommender.model;

/**
 * Recommends a search provider: the URL setter's search URL and logo, plus the hint text and the
 * inner search icon.
 */
public class SearchUrlSetter extends UrlSetter {
    String hint;
    String searchInnerIcon;

    public SearchUrlSetter() {
        super();
        this.type = SetterType.SEARCH;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setSearchInnerIcon(String searchInnerIcon) {
        this.searchInnerIcon = searchInnerIcon;
    }
}
