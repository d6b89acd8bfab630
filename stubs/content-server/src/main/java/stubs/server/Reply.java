/*
 * Stand-in for the app's content server: an HTTP answer (status, type, bytes, extra headers).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    static Reply json(int status, Object value) {
        try {
            return new Reply(status, "application/json; charset=utf-8", ContentServer.JSON.writeValueAsBytes(value));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Reply error(int status, String message) {
        return json(status, ContentServer.obj().put("status", status).put("message", message));
    }

    static Reply notFound(String message) {
        return error(404, message);
    }

    static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply empty(int status) {
        return new Reply(status, "text/plain", new byte[0]);
    }
}
