/*
 * Sends requests to the tracking server over a SocketLoader tied to the current API key.
 * loadSettings asks for "settings" and parses the JSON reply into a SettingResponse, and
 * sendEvents wraps the event maps in an "events" array and reports only an exception or null. Both
 * go through socket(), which opens a new SocketLoader when the NativeAI API key differs from the
 * one the current socket was opened with. sendEvents reports a payload-building failure directly
 * on the calling thread, and otherwise reports from the SocketLoader callback.
 */
package com.torberel.nativeai;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Talks to the NativeAI tracking server over its socket: loads the settings of the API key and
 * sends tracked events.
 */
class Loader {

    /**
     * Receives the exception from building the payload or from the socket load, or null when
     * neither gave one.
     */
    interface EventLoadCompletion {
        void completed(Exception error);
    }

    /**
     * The response is non-null only when error is null.
     */
    interface SettingLoadCompletion {
        void completed(SettingResponse response, Exception error);
    }

    private static final String HOST = "https://tracker.nativeai.example";

    private final NativeAI nativeAI;
    private SocketLoader socketLoader;
    /**
     * The key the open socket was built with, compared on each socket() call; guarded, together
     * with socketLoader, by this object's lock.
     */
    private String socketApiKey;

    Loader(Context context, NativeAI nativeAI) {
        this.nativeAI = nativeAI;
    }

    /**
     * One socket per API key; a new key opens a new one.
     */
    private synchronized SocketLoader socket() {
        String apiKey = nativeAI.getApiKey();
        // A null API key leaves socketApiKey null, so each call then disconnects and builds a new
        // socket.
        if (socketLoader == null || socketApiKey == null || !socketApiKey.equals(apiKey)) {
            if (socketLoader != null) {
                socketLoader.disconnect();
            }
            // The installation id and user agent are read only when a socket is built, so a later
            // change to them alone does not open a new one.
            String query = "apiKey=" + Uri.encode(apiKey)
                    + "&installationId=" + Uri.encode(nativeAI.getInstallationId())
                    + "&userAgent=" + Uri.encode(nativeAI.getUserAgent());
            socketLoader = new SocketLoader(URI.create(HOST), query);
            socketApiKey = apiKey;
        }
        return socketLoader;
    }

    void loadSettings(final SettingLoadCompletion completion) {
        socket().load("settings", new JSONObject(), new SocketLoader.LoadCompletion() {
            @Override
            public void completed(JSONObject result, Exception exception) {
                if (exception != null) {
                    completion.completed(null, exception);
                    return;
                }
                SettingResponse response = new SettingResponse();
                // parse reports a failure by returning an exception instead of throwing, and the
                // response is then withheld.
                Exception error = response.parse(result);
                completion.completed(error == null ? response : null, error);
            }
        });
    }

    void sendEvents(List<Map<String, String>> events, final EventLoadCompletion completion) {
        JSONObject payload = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            for (Map<String, String> event : events) {
                list.put(new JSONObject(event));
            }
            payload.put("events", list);
        } catch (Exception e) {
            completion.completed(e);
            return;
        }
        socket().load("events", payload, new SocketLoader.LoadCompletion() {
            @Override
            public void completed(JSONObject result, Exception exception) {
                completion.completed(exception);
            }
        });
    }

    /**
     * Leaves socketLoader and socketApiKey set, so a later call with the same key gets back this
     * same SocketLoader object.
     */
    synchronized void disconnect() {
        if (socketLoader != null) {
            socketLoader.disconnect();
        }
    }
}
