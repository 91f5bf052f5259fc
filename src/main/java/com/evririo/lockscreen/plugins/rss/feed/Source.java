/*
 * Gson mapping for a nested object that carries only a URL.
 */
package com.evririo.lockscreen.plugins.rss.feed;

class Source {
    private String url;

    public String getUrl() {
        return url;
    }
}
