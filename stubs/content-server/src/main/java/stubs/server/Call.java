/*
 * Stand-in for the app's content server: one request as the handlers see it (path parameters,
 * query, body, headers) with small helpers for reading them.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class Call {
    /** Returned by an action to let the next matching route try. */
    static final Object PASS = new Object();

    static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    final ContentServer server;
    final HttpExchange exchange;
    final List<String> segments;
    final Map<String, String> query;
    final byte[] body;
    Map<String, String> params;

    Call(ContentServer server, HttpExchange exchange, List<String> segments, Map<String, String> query, byte[] body) {
        this.server = server;
        this.exchange = exchange;
        this.segments = segments;
        this.query = query;
        this.body = body;
    }

    String param(String name) {
        return params.get(name);
    }

    /** The first query value present among the names (names are matched ignoring case). */
    String query(String... names) {
        for (String n : names) {
            String v = query.get(n.toLowerCase());
            if (v != null)
                return v;
        }
        return null;
    }

    int intQuery(int fallback, String... names) {
        String v = query(names);
        if (v == null || v.isEmpty())
            return fallback;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest("not a number: " + v);
        }
    }

    boolean flag(String name, boolean fallback) {
        String v = query(name);
        return v == null || v.isEmpty() ? fallback : Boolean.parseBoolean(v);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body parsed as JSON; an empty body gives NullNode, bad JSON a 400. */
    JsonNode json() {
        if (body.length == 0)
            return NullNode.getInstance();
        try {
            return ContentServer.JSON.readTree(body);
        } catch (Exception e) {
            throw new BadRequest("body is not JSON: " + e.getMessage());
        }
    }

    String baseUrl() {
        return server.baseUrl();
    }
}
