/*
 * Runs an in-process HTTP server on a free loopback port for tests whose code makes network calls.
 * The constructor starts the server, sets the dx.server system property to its base URL, then
 * calls AppConfig.applyBaseUrl(null); close stops the server and undoes both in the same order.
 * Tests register a reply per path, the server's handler thread records every request, and a path
 * without a reply gets an empty 404.
 */
package com.daldato.wallpaper;

import com.daldato.wallpaper.config.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A loopback HTTP server for tests: answers each path with a set status, body and headers, keeps
 * every request, and points the dx.server setting (and AppConfig's URLs) at itself.
 */
public class LocalServer implements AutoCloseable {
    /** One answer: status, body and extra headers. */
    public static class Reply {
        final int status;
        final byte[] body;
        /**
         * Added to the response as given; a second header() with the same name replaces the
         * earlier value.
         */
        final Map<String, String> headers = new HashMap<>();

        public Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        /**
         * Returns this so headers can be chained onto a new Reply.
         */
        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A request as received: method, path with query, headers (lower-case names) and body. */
    public static class Request {
        public String method;
        public String uri;
        public Map<String, String> headers = new HashMap<>();
        public String body;
    }

    private final HttpServer server;
    /**
     * Synchronized because tests set replies on their own thread while the server's handler thread
     * reads them.
     */
    private final Map<String, Reply> replies = Collections.synchronizedMap(new HashMap<>());
    /**
     * Lets a test read the recorded requests while the handler thread is still appending.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("dx.server", url(""));
        AppConfig.applyBaseUrl(null);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public LocalServer reply(String path, Reply reply) {
        replies.put(path, reply);
        return this;
    }

    public LocalServer reply(String path, int status, String body) {
        // The body string is encoded with the platform's default charset.
        return reply(path, new Reply(status, body.getBytes()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.uri = exchange.getRequestURI().toString();
        // Only the first value of a repeated header is kept, under its lower-cased name.
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            // The whole request body is read before answering, so a POST's form data is always
            // captured.
            in.transferTo(body);
        }
        request.body = body.toString("UTF-8");
        requests.add(request);
        // The lookup uses the path without the query, so /update.json?v=1 gets the reply set for
        // /update.json.
        Reply reply = replies.getOrDefault(exchange.getRequestURI().getPath(), new Reply(404, new byte[0]));
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        // A length of -1 tells HttpServer there is no body; any other value is sent as the exact
        // Content-Length.
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    @Override
    public void close() {
        // A delay of 0 closes at once, without waiting for exchanges still in progress.
        server.stop(0);
        System.clearProperty("dx.server");
        AppConfig.applyBaseUrl(null);
    }
}
