package com.evririo.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;

import com.obderen.sdk.ObderenSdk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowLooper;

/**
 * The servers of the tests: an HTTP server on 127.0.0.1 at a free port (or an HTTPS server that a
 * test makes). Starting the HTTP one points the welrenex SDK's base URL (read from
 * anchosdk.properties) at it; pointObderenHere does the same for the obderen SDK's servers. A
 * request is answered with what the test set for the longest key that the request's line (method,
 * path and query, posted body, Authorization header) contains (default 200 "{}"), and every
 * request is recorded.
 */
public class LocalServer implements HttpHandler {

    /** The address of the server started last. */
    public static String BASE;

    public static final class Request {
        public final String method;
        public final String path;
        /** The path and query as sent. */
        public final String uri;
        public final Map<String, String> query;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, String uri, Map<String, String> query, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.uri = uri;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** The request's line: method, path and query, posted body, Authorization header. */
        @Override
        public String toString() {
            List<String> auth = headers.get("Authorization");
            return method + " " + uri + (body.isEmpty() ? "" : " " + body) + (auth == null ? "" : " " + auth.get(0));
        }
    }

    private static final class Answer {
        final int status;
        final byte[] body;
        final String[] headers;

        Answer(int status, byte[] body, String[] headers) {
            this.status = status;
            this.body = body;
            this.headers = headers;
        }
    }

    /** Run between looks at the requests while waiting: by default the main looper's queue. */
    public Runnable pump = new Runnable() {
        public void run() {
            ShadowLooper.idleMainLooper();
        }
    };

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<Request>();
    private final Map<String, Answer> answers = new LinkedHashMap<String, Answer>();

    public LocalServer() throws Exception {
        this(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        setField(ApiUrlBuilder.class, null, "baseUrl", url("/sdk"));
    }

    /** Serves on the given server, e.g. an HTTPS one with the test's certificate. */
    public LocalServer(HttpServer server) {
        this.server = server;
        BASE = url("");
        server.createContext("/", this);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    private static void setField(Class<?> type, Object owner, String name, String value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Points the obderen SDK's servers, read once from ObderenConfig.properties, at this server. */
    public void pointObderenHere(Context context) throws Exception {
        ObderenSdk sdk = ObderenSdk.getInstance(context);
        setField(ObderenSdk.class, sdk, "appWallUrl", url("/obderen/appwall"));
        setField(ObderenSdk.class, sdk, "adServerUrl", url("/obderen/ad"));
        setField(ObderenSdk.class, sdk, "installTrackingUrl", url("/obderen/install"));
    }

    /** The address of path on this server. */
    public String url(String path) {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** headers: name, value, name, value... */
    public void answer(String key, int status, String body, String... headers) {
        answer(key, status, body.getBytes(StandardCharsets.UTF_8), headers);
    }

    public synchronized void answer(String key, int status, byte[] body, String... headers) {
        answers.put(key, new Answer(status, body, headers));
    }

    public synchronized void reset() {
        requests.clear();
        answers.clear();
    }

    public static Map<String, String> parse(String query) throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query != null && query.length() > 0) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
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
    public void handle(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().toString(), parse(exchange.getRequestURI().getRawQuery()),
                    out.toString("UTF-8"), new LinkedHashMap<String, List<String>>(exchange.getRequestHeaders()));
            String line = request.toString();
            Answer answer = new Answer(200, "{}".getBytes(StandardCharsets.UTF_8), new String[0]);
            synchronized (this) {
                requests.add(request);
                int best = -1;
                for (Map.Entry<String, Answer> entry : answers.entrySet()) {
                    if (line.contains(entry.getKey()) && entry.getKey().length() > best) {
                        best = entry.getKey().length();
                        answer = entry.getValue();
                    }
                }
                notifyAll();
            }
            for (int i = 0; i + 1 < answer.headers.length; i += 2) {
                exchange.getResponseHeaders().add(answer.headers[i], answer.headers[i + 1]);
            }
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            if (answer.body.length > 0) {
                exchange.getResponseBody().write(answer.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** The requests so far whose line contains fragment. */
    public synchronized List<Request> requests(String fragment) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : requests) {
            if (request.toString().contains(fragment)) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * Waits, running the pump meanwhile, until count requests with fragment have come, and returns
     * them (fewer when CoreTestSupport.WAIT_LIMIT runs out).
     */
    public List<Request> await(String fragment, int count) throws Exception {
        long end = System.currentTimeMillis() + CoreTestSupport.WAIT_LIMIT;
        List<Request> found = requests(fragment);
        while (found.size() < count && System.currentTimeMillis() < end) {
            pump.run();
            synchronized (this) {
                wait(20);
            }
            found = requests(fragment);
        }
        return found;
    }

    /** Log pixel requests of one event name (anxe) whose query holds the given key, value pairs. */
    public List<Request> events(String eventName, String... keyValues) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : requests("/sdk/pixel")) {
            boolean matches = eventName.equals(request.query.get("anxe"));
            for (int i = 0; matches && i + 1 < keyValues.length; i += 2) {
                matches = keyValues[i + 1].equals(request.query.get(keyValues[i]));
            }
            if (matches) {
                found.add(request);
            }
        }
        return found;
    }

    /** Waits as await does for the first such log pixel request, and returns it (null at the limit). */
    public Request awaitEvent(String eventName, String... keyValues) throws Exception {
        long end = System.currentTimeMillis() + CoreTestSupport.WAIT_LIMIT;
        while (events(eventName, keyValues).isEmpty() && System.currentTimeMillis() < end) {
            pump.run();
            synchronized (this) {
                wait(20);
            }
        }
        List<Request> found = events(eventName, keyValues);
        return found.isEmpty() ? null : found.get(0);
    }
}
