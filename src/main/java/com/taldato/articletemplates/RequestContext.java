package com.taldato.articletemplates;

import app.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * One call from an article page to /app/api/...: its path, its query arguments and where the
 * answer goes. An async context answers the page through the JavaScript function named by its
 * "callback" argument.
 */
public class RequestContext {

    public static final String ARG_CALLBACK = "callback";

    private final String path;
    private final Callback callback;
    /**
     * Query arguments by name; setArg with an existing name replaces its value.
     */
    private final Map<String, Object> args = new HashMap<String, Object>();
    private boolean async;

    public RequestContext(String path, Callback callback) {
        this.path = path;
        this.callback = callback;
    }

    public String getPath() {
        return path;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setArg(String name, Object value) {
        args.put(name, value);
    }

    public Object getArg(String name) {
        return args.get(name);
    }

    public String getStringArg(String name) {
        Object value = args.get(name);
        // Any value is turned into text; a missing argument gives null, not "".
        return value != null ? value.toString() : null;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Whether the answer goes back through a JavaScript function rather than as the response.
     */
    public boolean hasAsyncCallback() {
        // Both are needed: an async context without a callback argument answers through the
        // callback like a sync one.
        return async && getArg(ARG_CALLBACK) != null;
    }

    @SuppressWarnings("unchecked")
    public void success(Object result) {
        if (hasAsyncCallback()) {
            executeAsyncCallback(getStringArg(ARG_CALLBACK), result);
        } else {
            callback.onResult(result);
        }
    }

    public void failure(Throwable t) {
        if (hasAsyncCallback()) {
            Map<String, Object> error = new HashMap<String, Object>();
            // A null throwable gives "error"; a null message becomes the text "null" through
            // String.valueOf.
            error.put("error", t != null ? String.valueOf(t.getMessage()) : "error");
            executeAsyncCallback(getStringArg(ARG_CALLBACK), error);
        } else {
            callback.onError(t);
        }
    }

    /**
     * Hands the result to the page's JavaScript function; a context without a page has none, so
     * the result goes to the callback.
     */
    @SuppressWarnings("unchecked")
    protected void executeAsyncCallback(String cb, Object result) {
        // Subclasses with a page override this; here the result, even an error map, goes to
        // onResult.
        callback.onResult(result);
    }
}
