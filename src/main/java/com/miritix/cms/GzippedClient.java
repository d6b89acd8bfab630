/*
 * Wraps another Retrofit client and sends each request through it. If the response declares gzip
 * content encoding, the body is fully decompressed into memory and a new Response is built around
 * the plain bytes. Responses without that header are returned exactly as received.
 */
package com.miritix.cms;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * A client wrapper that decompresses gzipped response bodies returned by the wrapped client.
 */
public class GzippedClient implements retrofit.client.Client {

    private retrofit.client.Client wrappedClient;

    public GzippedClient(retrofit.client.Client client) {
        this.wrappedClient = client;
    }
    
    @Override
    public Response execute(Request request) throws IOException {
        Response r = wrappedClient.execute(request);

        // Check if we have a gzipped response
        boolean zipped = false;
        // Header names and values are compared case-insensitively, so Content-Encoding: GZIP also
        // matches; headers with a null name or value are skipped.
        for (Header h : r.getHeaders()) {
            if (h.getName() != null && h.getName().toLowerCase().equals("content-encoding") &&
                    h.getValue() != null && h.getValue().toLowerCase().equals("gzip")) {
                zipped = true;
                break;
            }
        }

        if (zipped) {
            InputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new BufferedInputStream(new GZIPInputStream(r.getBody().in()));
                out = new ByteArrayOutputStream();
                // Copies one byte at a time until end of stream (-1); the buffered stream means
                // each read does not go to the gzip stream directly.
                while (true) {
                    int b = in.read();
                    if (b == -1)
                        break;
                    out.write(b);
                }

                // Substitute the response with unzipped data
                TypedByteArray body = new TypedByteArray(r.getBody().mimeType(), out.toByteArray());
                // Status, reason, headers and mime type are kept; only the body is replaced.
                r = new Response(request.getUrl(), r.getStatus(), r.getReason(), r.getHeaders(), body);

            } finally {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
        }
        return r;
    }
}
