/*
 * Downloads a feed URL over HTTP, parses the body as JSON with Gson and turns it into data-layer
 * feed entries. load calls fetchItems, which uses a fresh HttpFetcher for one GET, rejects an
 * empty body, and walks Response, Channel and ItemList down to the item list. Each parsed item is
 * converted with toFeedEntry, and only entries whose isValid returns true are kept. Network
 * failures surface as IOException, while an empty body or malformed JSON becomes a FeedException.
 */
package com.evririo.lockscreen.plugins.rss.feed;

import com.evririo.lockscreen.plugins.rss.parser.FeedException;
import com.evririo.lockscreen.plugins.rss.parser.FeedSource;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilerex.plugin.urls.PluginPrefKeys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

public class FeedFetcher implements FeedSource {

    private final String url;

    public FeedFetcher(final String url) {
        this.url = url;
    }

    private List<FeedItem> fetchItems() throws IOException, FeedException {
        // A new HttpFetcher is needed per call because fetchBody shuts down its client's
        // connection manager when it finishes.
        final String body = new HttpFetcher().fetchBody(url);

        if (PluginPrefKeys.isNullOrEmpty(body)) {
            throw new FeedException("response is empty");
        }

        try {
            final Response response = new Gson().fromJson(body,
                    Response.class);

            // A missing level in the JSON, such as an absent channel or items key, yields null
            // rather than an exception, and load treats null as no items.
            return response != null && response.getChannel() != null
                    && response.getChannel().getItems() != null
                    && response.getChannel().getItems().getItems() != null ?
                            response.getChannel().getItems().getItems() : null;
        } catch (JsonSyntaxException e) {
            // Malformed JSON is rewrapped so callers see one exception type for every parse
            // failure.
            throw new FeedException(e);
        }
    }

    @Override
    public List<com.evririo.lockscreen.plugins.rss.data.FeedItem> load() throws IOException, FeedException {

        final List<com.evririo.lockscreen.plugins.rss.data.FeedItem> entries = new ArrayList<>();

        final List<FeedItem> items = fetchItems();

        // A null item list leaves the result empty instead of failing.
        if (items != null) {
            for (FeedItem item : items) {
                final com.evririo.lockscreen.plugins.rss.data.FeedItem entry = item.toFeedEntry();
                // Entries failing isValid are dropped without notice, so the result can be shorter
                // than the feed.
                if (entry.isValid()) {
                    entries.add(entry);
                }
            }
        }

        return entries;
    }

    /**
     * Simple loading of HTTP content
     *
     */
    private static class HttpFetcher {
        private static final String lineSeparator = System.getProperty("line.separator");
        private final DefaultHttpClient client;
        private final CookieStore cookieStore;

        public HttpFetcher() {
            client = new DefaultHttpClient();
            // Sets the cookie policy by its raw parameter name; the cookie store below keeps
            // cookies only for this client's lifetime.
            client.getParams().setParameter("http.protocol.cookie-policy",
                    "compatibility");
            cookieStore = new BasicCookieStore();
            client.setCookieStore(cookieStore);
        }

        private String fetchBody(String url) throws ClientProtocolException, IOException {
            final HttpGet get = new HttpGet(url);

            final BasicHttpContext ctx = new BasicHttpContext();

            try {
                HttpResponse res = client.execute(get, ctx);
                final String body = readBody(res);

                // Consuming the entity releases the response content once the body has been read
                // into a string.
                res.getEntity().consumeContent();

                return body;
            } catch (IOException e) {
                // Aborting the request on I/O failure releases the connection before the exception
                // is rethrown.
                get.abort();
                throw e;
            } finally {
                // Runs on success and failure alike, so this client cannot execute another request
                // afterwards.
                client.getConnectionManager().shutdown();
            }
        }

        private static String readBody(HttpResponse resp) throws IOException {

            // No charset is given, so the bytes are decoded with the platform default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(resp
                    .getEntity().getContent()));

            StringBuilder builder = new StringBuilder();

            String line;

            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line is rejoined with the system
                // separator, which also leaves one after the last line.
                builder.append(line).append(lineSeparator);
            }

            return builder.toString();
        }
    }
}
