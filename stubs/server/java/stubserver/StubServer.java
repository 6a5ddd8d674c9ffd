/*
 * Stand-in, on this machine's loopback, for two servers that can't be had here: the brand's web
 * client server (a blank page at the paths the app's url_* strings name) and the nugg.ad targeting
 * server (GET /rc answers targeting variables worked out from the request, /ut and /fc answer 200).
 * It serves the launcher and the tests; it is not part of the app.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    /** The port the app's url_* and nugg_domain strings name. */
    public static final int PORT = 18765;

    private static final String PAGE = "<!DOCTYPE html><html><head><title>Web client</title></head><body></body></html>";
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String[]> answers = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String surveyUrl;

    /** Starts the server once; from now on rc answers offer the given survey link (none if null). */
    public static synchronized void start(String offeredSurveyUrl) throws IOException {
        surveyUrl = offeredSurveyUrl;
        start();
    }

    /** Starts the server once. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Answers the path with this status and body from now on, instead of its usual answer. */
    public static void answer(String path, int status, String body) {
        answers.put(path, new String[]{String.valueOf(status), body});
    }

    /** Forgets the requests seen and the answers set. */
    public static void reset() {
        requests.clear();
        answers.clear();
    }

    /** The requests seen, as path?query. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        String[] fixed = answers.get(path);
        if (fixed != null) {
            send(exchange, Integer.parseInt(fixed[0]), fixed[1]);
        } else if (path.startsWith("/index_1080p.") && path.endsWith(".html")) {
            send(exchange, 200, PAGE);
        } else if (path.equals("/rc")) {
            send(exchange, 200, prediction(parameters(query)));
        } else if (path.equals("/ut") || path.equals("/fc")) {
            send(exchange, 200, "");
        } else {
            send(exchange, 404, "");
        }
    }

    /**
     * Targeting variables: the network, the content and style asked for, and a behavioural segment
     * ("bt") derived from the advertising ID, 0 without one.
     */
    private static String prediction(Map<String, String> parameters) {
        String[] target = parameters.getOrDefault("nuggtg", "").split(",", 2);
        String token = parameters.getOrDefault("tok", "");
        int segment = token.isEmpty() ? 0 : 1 + Math.floorMod(token.hashCode(), 9);
        StringBuilder json = new StringBuilder("{")
                .append(quote("n")).append(':').append(quote(parameters.getOrDefault("nuggn", ""))).append(',')
                .append(quote("ct")).append(':').append(quote(target[0])).append(',')
                .append(quote("st")).append(':').append(quote(target.length > 1 ? target[1] : "")).append(',')
                .append(quote("bt")).append(':').append(segment);
        if (surveyUrl != null) {
            json.append(',').append(quote("url")).append(':').append(quote(surveyUrl));
        }
        return json.append('}').toString();
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> result = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                result.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/html");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
