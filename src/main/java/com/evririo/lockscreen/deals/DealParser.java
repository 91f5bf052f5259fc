/*
 * Turns an XML deals feed from an HTTP stream into Deal objects. handleStream creates a pull
 * parser and moves it to the root tag. parseDeals then walks each child: deal elements go to
 * parseDeal, which maps known fields onto setters, and any other element goes to skipElement.
 * parseDeal returns null for deals without an image, title or landing url, and parseDeals leaves
 * those out. The result is stored for getDeals only when the whole document parses; any failure is
 * rethrown as FetchException.
 */
package com.evririo.lockscreen.deals;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.evririo.lockscreen.utils.HttpFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DealParser extends HttpFetcher<List<Deal>> {
    /**
     * Parses day-month-year with 24-hour time, for example "05-03-2021 14:30:00".
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
    static {
        // End dates are read as local time in the device's default zone.
        DATE_FORMAT.setTimeZone(TimeZone.getDefault());
    }
    /**
     * Stays an immutable empty list until a stream parses fully.
     */
    private List<Deal> deals = Collections.emptyList();

    private List<Deal> parseDeals(final XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
        final List<Deal> deals = new ArrayList<Deal>(1);

        // Throws XmlPullParserException unless the parser sits on a deals start tag.
        parser.require(XmlPullParser.START_TAG, null, "deals");
        // Text and whitespace events are skipped. Each child is consumed up to its own end tag, so
        // the first END_TAG seen here belongs to deals.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String tag = parser.getName();
            if (tag.equals("deal")) {
                final Deal deal = parseDeal(parser);
                if (deal != null) {
                    deals.add(deal);
                }
            } else {
                // skip unknown elements
                skipElement(parser);
            }
        }

        return deals;
    }

    private Deal parseDeal(final XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {

        parser.require(XmlPullParser.START_TAG, null, "deal");

        final Deal deal = new Deal();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String tagName = parser.getName();
            if (tagName.equals("deal_id")) {
                // Each field expects a single text node: next moves onto the text, and the second
                // next moves onto the field's end tag, which the loop's next then passes.
                parser.next();
                deal.setDealId(Integer.parseInt(parser.getText()));
                parser.next();
            }
            else if (tagName.equals("deal_name")) {
                parser.next();
                // Html.fromHtml decodes entities and drops markup, so only plain text is stored.
                deal.setName(Html.fromHtml(parser.getText()).toString());
                parser.next();
            }
            else if (tagName.equals("deal_title")) {
                parser.next();
                deal.setTitle(Html.fromHtml(parser.getText()).toString());
                parser.next();
            }
            else if (tagName.equals("end_date")) {
                parser.next();
                deal.setEndDate(parseDate(parser.getText()));
                parser.next();
            }
            else if (tagName.equals("image_url")) {
                parser.next();
                final String urlString = parser.getText();
                // an empty image url is left unset
                if (!TextUtils.isEmpty(urlString)) {
                    deal.setImageUrl(new URL(urlString));
                }
                parser.next();
            }
            else if (tagName.equals("landing_url")) {
                parser.next();
                deal.setLandingUrl(Uri.parse(parser.getText()));
                parser.next();
            }
            else if (tagName.equals("deal_promotion")) {
                parser.next();
                deal.setPromotion(Html.fromHtml(parser.getText()).toString());
                parser.next();
            }
            else if (tagName.equals("validity_period")) {
                parser.next();
                // the validity period in minutes - we want to convert them to mili-seconds.
                deal.setValidityPeriod(60000L * Integer.parseInt(parser.getText()));
                parser.next();
            }
            else if (tagName.equals("banner_url")) {
                parser.next();
                deal.setBannerUrl(new URL(parser.getText()));
                parser.next();
            }
            else if (tagName.equals("request_id")) {
                parser.next();
                deal.setRequestId(parser.getText());
                parser.next();
            }
            else if (tagName.equals("deal_price")) {
                parser.next();
                deal.setPrice(parser.getText());
                parser.next();
            }
            else if (tagName.equals("discount")) {
                parser.next();
                deal.setDiscount(parser.getText());
                parser.next();
            }
            else if (tagName.equals("is_external")) {
                parser.next();
                try {
                    // Boolean.valueOf gives true only for "true", ignoring case, and false for any
                    // other text.
                    deal.setExternal(Boolean.valueOf(parser.getText()));
                } catch (Exception x) {
                    Log.e("GEt_DEAL", "problem parsing is_external attribute: " + x.getMessage(), x);
                }
                parser.next();
            }
            else {
                // Unknown fields are skipped along with all their nested content.
                skipElement(parser);
            }
        }

        return deal.isEmpty() ? null : deal;
    }

    private void skipElement(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Tracing <a><b/></a> from a: b's start makes 2, b's end makes 1, and a's end makes 0. The
        // loop stops with the parser on a's end tag, as the callers' loops expect.
        int nesting = 1;
        while (nesting != 0) {
            switch (parser.next()) {
            case XmlPullParser.START_TAG:
                nesting++;
                break;
            case XmlPullParser.END_TAG:
                nesting--;
                break;
            }
        }
    }

    private Date parseDate(final String dateString) throws ParseException {
        return DATE_FORMAT.parse(dateString);
    }

    @Override
    public void handleStream(final InputStream stream, final String contentEncoding) throws FetchException {
        final XmlPullParser parser = Xml.newPullParser();
        try {
            // With namespaces off, tag names are compared as written, prefixes included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the document.
            parser.setInput(stream, contentEncoding);
            // Moves past the prolog and whitespace to the root start tag, and throws if other
            // content comes first.
            parser.nextTag();
            // Assigned only after parsing succeeds. Number, URL, date and XML errors all end up in
            // FetchException and leave the previous list in place.
            this.deals = parseDeals(parser);
        } catch (final Exception e) {
            throw new FetchException(e);
        }
    }

    public List<Deal> getDeals() {
        return deals;
    }
}
