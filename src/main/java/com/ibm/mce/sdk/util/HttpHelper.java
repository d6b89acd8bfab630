/*
 * Sends one HTTP request per call through HttpURLConnection and returns the status code, status
 * line, body text and header map as a Response. get, postJson, putJson and sendJson all funnel
 * into send. send attaches a UTF-8 JSON body only when one is given, reads the error stream for
 * codes of 400 and above, and disconnects before returning. Each request and its Response are
 * logged at debug level.
 */
package com.ibm.mce.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP calls to the MCE server with HttpURLConnection: JSON bodies, the answer's code,
 * status line, body and headers.
 */
public class HttpHelper {

    private static final String TAG = "HttpHelper";
    /**
     * Used for both the connect and the read timeout, so each phase may take up to 30 seconds.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public static class Response {
        private final int httpResponseCode;
        private final String httpResponseMessage;
        private final String responseMessage;
        private final Map<String, List<String>> headers;

        Response(int httpResponseCode, String httpResponseMessage, String responseMessage,
                 Map<String, List<String>> headers) {
            this.httpResponseCode = httpResponseCode;
            this.httpResponseMessage = httpResponseMessage;
            this.responseMessage = responseMessage;
            this.headers = headers;
        }

        public int getHttpResponseCode() {
            return httpResponseCode;
        }

        public String getHttpResponseMessage() {
            return httpResponseMessage;
        }

        public String getResponseMessage() {
            return responseMessage;
        }

        /**
         * Header names match without regard to case, and the first value of the first matching
         * header is returned. HttpURLConnection keys the status line under null, which
         * equalsIgnoreCase never matches, so that entry is skipped. Returns null when there are no
         * headers or no non-empty match.
         */
        public String getHttpResponseHeaderValue(String name) {
            if (headers == null) {
                return null;
            }
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (name.equalsIgnoreCase(header.getKey()) && header.getValue() != null
                        && !header.getValue().isEmpty()) {
                    return header.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "Response{code=" + httpResponseCode + ", status=" + httpResponseMessage
                    + ", body=" + responseMessage + "}";
        }
    }

    public static Response get(String url) throws IOException {
        return send(url, "GET", null);
    }

    public static Response postJson(String url, String json) throws IOException {
        return send(url, "POST", json);
    }

    public static Response putJson(String url, String json) throws IOException {
        return send(url, "PUT", json);
    }

    /**
     * Takes any method name, such as DELETE or PATCH, with an optional body; a null json sends no
     * body.
     */
    public static Response sendJson(String url, String method, String json) throws IOException {
        return send(url, method, json);
    }

    private static Response send(String url, String method, String json) throws IOException {
        Logger.d(TAG, method + " " + url + (json != null ? " " + json : ""));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            if (json != null) {
                // The length is the encoded byte count, not the character count: "é" is one char
                // but two UTF-8 bytes.
                byte[] body = json.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixes the Content-Length to that byte count so the body streams without
                // buffering. It must be set before getOutputStream is called.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes from 400 up carry their body on the error stream, which may be null, leaving
            // the body empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String responseBody = "";
            if (in != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                in.close();
                responseBody = buffer.toString("UTF-8");
            }
            Response response = new Response(code, connection.getResponseMessage(), responseBody,
                    connection.getHeaderFields());
            Logger.d(TAG, method + " " + url + " -> " + response);
            return response;
        } finally {
            // Runs after a response and after any IOException, so the connection is released
            // either way.
            connection.disconnect();
        }
    }
}
