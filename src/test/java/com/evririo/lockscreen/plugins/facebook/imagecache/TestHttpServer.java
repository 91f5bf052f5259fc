package com.evririo.lockscreen.plugins.facebook.imagecache;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the social servers (Graph, Twitter, Flickr, image hosts) on 127.0.0.1 for the tests: each
 * path answers with the body put under it, and every request ("METHOD path?query") is recorded.
 */
public class TestHttpServer implements HttpHandler {

    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
    private final HttpServer server;
    /** Paths that answer 400 with an error object unless the request carries an access token. */
    public final java.util.Set<String> guarded = new java.util.concurrent.CopyOnWriteArraySet<String>();

    public TestHttpServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this);
        server.start();
    }

    public static TestHttpServer start() throws IOException {
        return start(0);
    }

    /** On a fixed port where a client's settings name one (twitter4j.properties). */
    public static TestHttpServer start(int port) throws IOException {
        return new TestHttpServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void put(String path, String body) {
        put(path, 200, body.getBytes());
    }

    public void put(String path, int status, byte[] body) {
        bodies.put(path, body);
        statuses.put(path, status);
    }

    /** Forgets the answers, the guarded paths and the recorded requests. */
    public void reset() {
        bodies.clear();
        statuses.clear();
        guarded.clear();
        requests.clear();
    }

    public int count(String fragment) {
        int n = 0;
        for (String r : requests) {
            if (r.contains(fragment)) {
                n++;
            }
        }
        return n;
    }

    public void stop() {
        server.stop(0);
    }

    /** A solid PNG of the given size, as an image host would serve it. */
    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream posted = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            posted.write(buffer, 0, n);
        }
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (posted.size() > 0 ? " " + posted : ""));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            requests.add("AUTH " + path + " " + auth);
        }
        // REST servers answer several methods on one path: "path#method" is looked up first (the
        // method named in the query, or else in a posted form)
        String key = path;
        String form = query != null && query.contains("method=") ? query : posted.toString();
        if (form.contains("method=")) {
            String method = form.replaceAll("^(?:.*&)?method=([^&]*).*$", "$1");
            if (bodies.containsKey(path + "#" + method)) {
                key = path + "#" + method;
            }
        }
        byte[] body = bodies.get(key);
        int status = body == null ? 404 : statuses.get(key);
        if (guarded.contains(path) && (query == null || !query.contains("access_token="))) {
            body = "{\"error\":{\"message\":\"An active access token must be used\",\"code\":2500}}".getBytes();
            status = 400;
        }
        if (body == null) {
            body = "{\"error\":{\"message\":\"not found\"}}".getBytes();
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
