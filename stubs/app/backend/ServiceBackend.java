/*
 * Stand-in for the service's back end, which can't be had here: a small HTTP server on this
 * machine that answers every endpoint the library calls and keeps the fields of each request.
 * Add-subscriber answers with a new cookie_token for that subscriber, the base URL serves the
 * remote settings from SETTINGS_FILE, and every other path answers a plain success. Point the
 * library at it with System.setProperty(RequestQueueManager.BASE_URL_PROPERTY, baseUrl()).
 */
package app.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.najva.network.ApiEndpoint;

public class ServiceBackend {
    public static final String SETTINGS_FILE = "stubs/remote_config.json";

    /**
     * The fields of each request received, by the path it was sent to ("" is the base URL).
     */
    public final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final HttpServer server;

    public ServiceBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /**
     * The fields of each request received for the library's URL, oldest first.
     */
    public synchronized List<Map<String, String>> received(String url) {
        return new ArrayList<>(requests.getOrDefault(url.substring(ApiEndpoint.BASE_URL.length()), new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> fields = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
        synchronized (this) {
            requests.computeIfAbsent(path, key -> new ArrayList<>()).add(fields);
        }

        String answer;
        if ((ApiEndpoint.BASE_URL + path).equals(ApiEndpoint.ADD_SUBSCRIBER_URL.value)) {
            answer = "{\"cookie_token\": \"" + UUID.randomUUID() + "\"}";
        } else if (path.isEmpty()) {
            answer = "{\"remote_config\": " + new String(Files.readAllBytes(Paths.get(SETTINGS_FILE)), StandardCharsets.UTF_8) + "}";
        } else {
            answer = "{\"status\": \"ok\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Adds the fields of a form or query string; empty parts (Volley ends a form with '&') are skipped.
     */
    private static void parseForm(String form, Map<String, String> fields) {
        if (form == null) {
            return;
        }
        for (String part : form.split("&")) {
            if (!part.isEmpty()) {
                String[] pair = part.split("=", 2);
                fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
    }
}
