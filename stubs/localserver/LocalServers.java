// Starts the local stand-ins for the servers the app calls by URL (SMS gateway, FCM, Directions, cloud functions, menu API) and points the app at them.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalServers {

    private static Map<String, String> urls;

    /**
     * Starts every server on a free 127.0.0.1 port (once per process) and sets the System properties the app reads.
     * Call it before the app's classes APIs and Cst are loaded: they read the properties into static fields.
     * Returns property name to URL.
     */
    public static synchronized Map<String, String> start() {
        if (urls != null) return urls;
        // Servers are started from a daemon thread: their dispatcher threads inherit it, so they never keep the JVM alive.
        final Map<String, String> m = new LinkedHashMap<>();
        final RuntimeException[] failure = new RuntimeException[1];
        Thread starter = new Thread(() -> {
            try {
                startAll(m);
            } catch (RuntimeException e) {
                failure[0] = e;
            }
        }, "local-servers-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) throw failure[0];
        for (Map.Entry<String, String> e : m.entrySet()) System.setProperty(e.getKey(), e.getValue());
        urls = Collections.unmodifiableMap(m);
        return urls;
    }

    private static void startAll(Map<String, String> m) {
        m.put("store.sms_url", "http://127.0.0.1:" + serve(new SmsGatewayServer()) + "/");
        m.put("store.fcm_url", "http://127.0.0.1:" + serve(new FcmServer()) + "/fcm/send");
        m.put("store.maps_url", "http://127.0.0.1:" + serve(new DirectionsServer()));
        m.put("store.cloud_functions_url", "http://127.0.0.1:" + serve(new CloudFunctionsServer()) + "/");
        m.put("store.menu_api_url", "http://127.0.0.1:" + serve(new MenuApiServer()) + "/");
    }

    /** A local server's request handler; a JSONException it throws is answered 500 with its message. */
    interface Handler {
        void handle(HttpExchange ex) throws IOException, JSONException;
    }

    private static int serve(Handler handler) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ex -> {
                try {
                    handler.handle(ex);
                } catch (JSONException e) {
                    send(ex, 500, "text/plain", e.getMessage());
                } catch (RuntimeException e) {
                    send(ex, 500, "text/plain", String.valueOf(e));
                }
            });
            server.start();
            return server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start a local server", e);
        }
    }

    /** The decoded query parameters (a name without "=" maps to ""). */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, "application/json", json.toString());
    }
}
