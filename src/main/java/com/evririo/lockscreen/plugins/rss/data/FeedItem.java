package com.evririo.lockscreen.plugins.rss.data;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One entry of a feed, as a FeedSource delivers it.
 */
public class FeedItem {

    private String title;
    private String description;
    private URL link;
    /** When the entry was read, unless its text starts with a date of its own. */
    private Date date = new Date();
    private Float rating;
    private String source;
    private String imageUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * A missing or malformed URL leaves the entry without a link, so it is not valid.
     */
    public void setLink(String link) {
        try {
            this.link = link == null ? null : new URL(link);
        } catch (MalformedURLException e) {
            this.link = null;
        }
    }

    /**
     * Takes the entry's text as its description; a date at its start, written as RSS writes
     * pubDate (e.g. "Tue, 10 Jun 2014 04:00:00 +0000"), becomes the entry's date.
     */
    public void parseDate(String text) {
        this.description = text;
        final Date parsed = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
                .parse(text, new ParsePosition(0));
        if (parsed != null) {
            this.date = parsed;
        }
    }

    /**
     * An entry needs a title and a link to be shown.
     */
    public boolean isValid() {
        return title != null && link != null;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public URL getLink() {
        return link;
    }

    public Date getDate() {
        return date;
    }

    public Float getRating() {
        return rating;
    }

    /**
     * The tracking URL of the entry, or null.
     */
    public String getSource() {
        return source;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
