/*
 * Small helpers shared by the server stand-ins of this folder (WalletServer, OpenGameServer,
 * StatsServer): reading a request, its parameters and the data files, and sending a reply. Part of
 * the stand-ins, not of the SDK.
 */
package com.pelsanex.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class Exchanges {

    private Exchanges() {
    }

    /** The Host header without its port, in lower case; "" when absent. */
    static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.indexOf(':');
        return (colon < 0 ? host : host.substring(0, colon)).trim().toLowerCase();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** The body, unzipped when it is gzip data (whatever the Content-Encoding header says). */
    static byte[] body(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        }
        return body;
    }

    /** The name=value pairs of a query or form body, URL-decoded as UTF-8, in order. */
    static Map<String, String> params(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return into;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return into;
    }

    /** The query parameters followed by those of a form body. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery(),
                new LinkedHashMap<String, String>());
        if ("POST".equals(exchange.getRequestMethod())) {
            params(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    /** A file of stubs/server/resources (on the test class path), e.g. "stub-data/wallet.json". */
    static byte[] resource(String name) {
        try (InputStream in = Exchanges.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing stand-in data file " + name);
            }
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    static String resourceText(String name) {
        return new String(resource(name), StandardCharsets.UTF_8);
    }

    /** Sends status and body; the body is gzipped when the client accepts gzip and gzip is true. */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body,
            boolean gzip) throws IOException {
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (gzip && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8),
                true);
    }

    static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8",
                ("no such page: " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8),
                false);
    }
}
