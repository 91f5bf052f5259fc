package com.welrenex.android.sdk;

import android.content.Context;

import com.obderen.sdk.ObderenSdk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK servers of the tests: an HTTP server on 127.0.0.1 at a free port. Starting it points the
 * welrenex SDK's base URL (read from anchosdk.properties) at it; pointObderenHere does the same for
 * the obderen SDK's servers. It answers each path with what the test set for the longest matching
 * prefix (default 200 "{}") and records every request.
 */
public class LocalServer implements HttpHandler {

    /** The address of the server started last. */
    public static String BASE;

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, Map<String, String> query, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }
    }

    private static final class Answer {
        final int status;
        final String body;
        final String[] headers;

        Answer(int status, String body, String[] headers) {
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
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BASE = "http://127.0.0.1:" + server.getAddress().getPort();
        setField(ApiUrlBuilder.class, null, "baseUrl", BASE + "/sdk");
        server.createContext("/", this);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    static void setField(Class<?> type, Object owner, String name, String value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Points the obderen SDK's servers, read once from ObderenConfig.properties, at this server. */
    public void pointObderenHere(Context context) throws Exception {
        ObderenSdk sdk = ObderenSdk.getInstance(context);
        setField(ObderenSdk.class, sdk, "appWallUrl", BASE + "/obderen/appwall");
        setField(ObderenSdk.class, sdk, "adServerUrl", BASE + "/obderen/ad");
        setField(ObderenSdk.class, sdk, "installTrackingUrl", BASE + "/obderen/install");
    }

    public void stop() {
        server.stop(0);
    }

    /** headers: name, value, name, value... */
    public synchronized void answer(String pathPrefix, int status, String body, String... headers) {
        answers.put(pathPrefix, new Answer(status, body, headers));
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

    @Override
    public void handle(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            Answer answer = new Answer(200, "{}", new String[0]);
            synchronized (this) {
                requests.add(new Request(exchange.getRequestMethod(), path, parse(exchange.getRequestURI().getRawQuery()),
                        out.toString("UTF-8"), new LinkedHashMap<String, List<String>>(exchange.getRequestHeaders())));
                int best = -1;
                for (Map.Entry<String, Answer> entry : answers.entrySet()) {
                    if (path.startsWith(entry.getKey()) && entry.getKey().length() > best) {
                        best = entry.getKey().length();
                        answer = entry.getValue();
                    }
                }
                notifyAll();
            }
            for (int i = 0; i + 1 < answer.headers.length; i += 2) {
                exchange.getResponseHeaders().add(answer.headers[i], answer.headers[i + 1]);
            }
            byte[] body = answer.body.getBytes("UTF-8");
            exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    public synchronized List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : requests) {
            if (request.path.startsWith(pathPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * Waits, running the main looper meanwhile, until count requests under pathPrefix have come,
     * and returns them (fewer when the time runs out).
     */
    public List<Request> await(String pathPrefix, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        List<Request> found = requests(pathPrefix);
        while (found.size() < count && System.currentTimeMillis() < end) {
            pump.run();
            synchronized (this) {
                wait(20);
            }
            found = requests(pathPrefix);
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

    public Request awaitEvent(String eventName, String... keyValues) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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
