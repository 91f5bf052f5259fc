package com.evririo.lockscreen.plugins;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the servers the plugins talk to: one HTTP server on 127.0.0.1 that answers each request
 * with the first reply whose key the request's path and query contain, and records the requests.
 */
public final class LocalServer {

    /** One request as the server got it. */
    public static final class Request {
        public final String method;
        public final String uri;
        public final String body;

        Request(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }
    }

    private static HttpServer server;
    private static final Map<String, Object[]> replies = new LinkedHashMap<String, Object[]>();
    private static final List<Request> requests = new ArrayList<Request>();

    private LocalServer() {
    }

    /** @return http://127.0.0.1:port of the running server */
    public static synchronized String base() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Forgets the replies and the requests of the last test. */
    public static void reset() {
        synchronized (replies) {
            replies.clear();
            requests.clear();
        }
    }

    public static void reply(String key, int status, String body) {
        reply(key, status, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(String key, int status, byte[] body) {
        synchronized (replies) {
            replies.put(key, new Object[] {status, body});
        }
    }

    /** @return the requests so far whose path and query contain key */
    public static List<Request> requests(String key) {
        List<Request> found = new ArrayList<Request>();
        synchronized (replies) {
            for (Request request : requests) {
                if (request.uri.contains(key)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds, so that work
     * handed to background threads and posted back can finish.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String uri = exchange.getRequestURI().toString();
        Object[] reply = null;
        synchronized (replies) {
            requests.add(new Request(exchange.getRequestMethod(), uri, body.toString("UTF-8")));
            for (Map.Entry<String, Object[]> entry : replies.entrySet()) {
                if (uri.contains(entry.getKey())) {
                    reply = entry.getValue();
                    break;
                }
            }
        }
        byte[] out = reply != null ? (byte[]) reply[1] : new byte[0];
        exchange.sendResponseHeaders(reply != null ? (Integer) reply[0] : 404, out.length > 0 ? out.length : -1);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
