/*
 * Display model for one RSS entry, built from a data-layer FeedItem by fromEntry, which also
 * merges extra query parameters into the item's link. Fields are public, and RssListAdapter
 * rewrites title and description in place.
 */
package com.evririo.lockscreen.plugins.rss.listeners;

import android.net.Uri;

import com.brilerex.plugin.urls.PluginPrefKeys;

import java.util.Date;

public class RssItem {

    public String title;
    /**
     * Starts empty, but fromEntry overwrites it with the entry's description, which may be null.
     */
    public String description = "";
    public String link;

    public Date date;
    /** Value of {@link #date} in milliseconds since era */
    public long timeMillis;

    /**
     * Read by RssListAdapter, which registers an ImpressionListener for the row only when this is
     * true.
     */
    public boolean trackImpression = false;

    /** Nullable */
    public Uri imageUri = null;

    public String trackingUrl;
    public String guid;
    public Float rating;

    public static RssItem fromEntry(final com.evririo.lockscreen.plugins.rss.data.FeedItem item, String extraParam) {
        // The assert runs only when assertions are enabled; the method also needs a non-null link
        // and date on the entry.
        assert item.isValid();

        final RssItem i = new RssItem();

        i.title = item.getTitle();
        i.description = item.getDescription();

        // add query parameters from item link url and extraParams
        final Uri uriLink = Uri.parse(item.getLink().toExternalForm());
        final String linkQueryParams = uriLink.getQuery();
        final Uri.Builder uriBuilder = uriLink.buildUpon();
        // Example: link query p=1 with extraParam q=2 gives p=1&q=2; with no link query and a null
        // extraParam the query is set to the empty string.
        if (PluginPrefKeys.isNullOrEmpty(linkQueryParams)) {
            extraParam = extraParam == null ? "" : extraParam;
        } else {
            extraParam = extraParam == null ? linkQueryParams : linkQueryParams + "&" + extraParam;
        }
        // encodedQuery replaces the link's own query, which is why the original parameters were
        // folded into extraParam first.
        i.link = uriBuilder.encodedQuery(extraParam).build().toString();

        i.timeMillis = item.getDate().getTime();
        // date is rebuilt from timeMillis so the two fields agree.
        i.date = new Date(i.timeMillis);
        i.rating = item.getRating();
        i.trackingUrl = item.getSource();
        if (item.getImageUrl() != null) {
            i.imageUri = Uri.parse(item.getImageUrl());
        }

        return i;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        RssItem rssItem = (RssItem) o;

        // Compares every display field except rating, trackingUrl and trackImpression.
        if (timeMillis != rssItem.timeMillis)
            return false;
        if (date != null ? !date.equals(rssItem.date) : rssItem.date != null)
            return false;
        if (description != null ? !description.equals(rssItem.description)
                : rssItem.description != null)
            return false;
        if (imageUri != null ? !imageUri.equals(rssItem.imageUri) : rssItem.imageUri != null)
            return false;
        if (guid != null ? !guid.equals(rssItem.guid) : rssItem.guid != null)
            return false;
        if (link != null ? !link.equals(rssItem.link) : rssItem.link != null)
            return false;
        if (title != null ? !title.equals(rssItem.title) : rssItem.title != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashing only the title stays consistent with equals, since equal items have equal
        // titles.
        return title != null ? title.hashCode() : 0;
    }
}
