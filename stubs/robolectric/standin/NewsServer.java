// Stands in for the outside HTTP servers the app calls, which this machine cannot reach: the news-message
// server (POST <newsMessagingUrl>/api/1.0/messages or /api/1.0/testsuite with the stored request_post_data,
// answered with a JSON array of messages) and the URL-scheme allow-list server (GET of
// R.string.urlscheme_control_url, answered with {"whitelistedApps":[...]}). A small server on 127.0.0.1 (the
// JDK's com.sun.net.httpserver) that answers with what a test or run hands it and keeps the bodies posted to it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NewsServer {
    private final HttpServer server;
    /** The JSON array of messages the news API answers. */
    public volatile String messages = "[]";
    /** The JSON object any other GET (the allow-list) answers. */
    public volatile String allowList = "{\"whitelistedApps\":[]}";
    /** The bodies POSTed to the news API, in order. */
    public final List<String> posted = new CopyOnWriteArrayList<>();

    /** Starts serving on 127.0.0.1:port (0: a free port). */
    public static NewsServer start(int port) throws IOException {
        return new NewsServer(port);
    }

    private NewsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The base URL, as newsMessagingUrl holds it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/api/1.0/")) {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = messages;
        } else {
            body = allowList;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
