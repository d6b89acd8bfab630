/*
 * Sends named commands with JSON payloads over a lazily created socket.io client socket, and hands
 * each acknowledgement or failure to the caller's completion. A command issued while the socket is
 * not connected goes into a postponed set, and the socket is opened. The connect event then
 * replays those commands through load, while a connect_error fails them. A command emitted on a
 * connected socket stays in a pending set until its acknowledgement arrives, and an error or
 * disconnect event fails every command still pending. Each acknowledgement restarts a main-looper
 * timer that closes the socket after five minutes with no further acknowledgement.
 */
package com.torberel.nativeai;

import android.os.Handler;
import android.os.Looper;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * SocketLoader wraps socket operations to be able <br/>
 * postpone data sending to server side, to wait while the socket will connected
 */
class SocketLoader {

    /**
     * Handler to notify of server responses
     */
    interface LoadCompletion {
        /**
         * A failed request gets a null result and a non-null exception. A successful one gets a
         * null exception and the first acknowledgement argument, which may itself be null when the
         * acknowledgement carried nothing.
         */
        void completed(JSONObject result, Exception exception);
    }

    private static final String TAG = "nativeai";

    /**
     * Time to live for socket connection
     */
    private static final int SOCKET_TTL = 5 * 60 * 1000;

    /**
     * URL to open socket connection
     */
    private URI host;

    /**
     * Given as the socket.io connection query when the socket is first created.
     */
    private String query;

    /**
     * The socket instance
     */
    private Socket socket;

    /**
     * Handler to schedule the socket disconnect
     */
    private Handler disconnectHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread because its handler is bound to the main looper, even when it was
     * scheduled from a socket callback thread.
     */
    private Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            disconnect();
        }
    };

    /**
     * Collections to keep postponed and pending commands
     */
    private Set<Request> postponedRequests = Collections.synchronizedSet(new HashSet<Request>());
    /**
     * Both sets are wrapped as synchronized because load and the socket event callbacks write them
     * from different threads. Request does not override equals, so two identical commands are kept
     * as separate entries.
     */
    private Set<Request> pendingRequests = Collections.synchronizedSet(new HashSet<Request>());

    /**
     * Designated constructor requires a host to feed
     *
     * @param host The host to connect
     * @param query The query to send on connect
     */
    SocketLoader(URI host, String query) {
        this.host = host;
        this.query = query;
    }

    /**
     * Lazy-created socket instance
     *
     * @return The socket instance
     */
    protected Socket getEnsuredSocket() {
        // Created once and then reused. After disconnect closes it, the same instance is reopened
        // by the next load through open.
        if (socket == null) {
            socket = createSocket(host, query);
        }
        return socket;
    }

    /**
     * Create the socket
     *
     * @return The socket instance
     */
    protected Socket createSocket(URI host, String query) {
        IO.Options options = new IO.Options();
        // With reconnection off, a dropped connection stays down until a later load calls open.
        options.transports = new String[] {"websocket", "polling"};
        options.reconnection = false;
        options.query = query;

        // Listeners are attached before connect, so the connect event that flushes postponed
        // commands cannot fire unobserved.
        Socket socket = initializeSocket(host, options);
        subscribeOnSocket(socket);

        // Connecting is asynchronous, so the load that triggered creation usually finds
        // connected() false and postpones its command until the connect event.
        socket.connect();

        return socket;
    }

    /**
     * Kept separate so a subclass can supply the socket instance.
     */
    protected Socket initializeSocket(URI host, IO.Options options) {
        return IO.socket(host, options);
    }

    /**
     * Subscribe to socket events
     * Manage requests visibility
     *
     * @param socket The socket
     */
    private void subscribeOnSocket(Socket socket) {
        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                logSocketEvent("connect");
                onSocketConnect(args);
            }
        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                logSocketEvent("error");
                onSocketError(args);
            }
        }).on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                logSocketEvent("connect_error");
                onSocketConnectError(args);
            }
        }).on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                logSocketEvent("disconnect");
                onSocketDisconnect(args);
            }
        });
    }

    /**
     * After the socket connected to server
     * Dispatch all postponed requests
     */
    private void onSocketConnect(Object... args) {
        dispatchPostponedRequests();
    }

    private void onSocketError(Object... args) {
        // A socket error fails only emitted commands; postponed ones stay queued for the next
        // connect.
        Exception exception = (Exception) args[0];
        rejectPendingRequests(exception);
    }

    private void onSocketConnectError(Object... args) {
        Exception exception = (Exception) args[0];
        // A failed connection attempt fails the commands waiting for it and leaves pending ones to
        // the error and disconnect paths.
        rejectPostponedRequest(exception);
    }

    private void onSocketDisconnect(Object... args) {
        // Acknowledgements for pending commands can no longer arrive, so they are failed.
        // Postponed commands wait for a later load to reopen the socket.
        rejectPendingRequests(new Exception("Socket disconnected"));
    }

    private void addPostponedRequest(Request request) {
        postponedRequests.add(request);
    }

    private void addPendingRequest(Request request) {
        pendingRequests.add(request);
    }

    private void removePendingRequest(Request request) {
        pendingRequests.remove(request);
    }

    private void rejectPostponedRequest(Exception error) {
        rejectRequests(postponedRequests, error);
    }

    private void rejectPendingRequests(Exception error) {
        rejectRequests(pendingRequests, error);
    }

    private void rejectRequests(Set<Request> requests, Exception error) {
        // The set is snapshotted and cleared before iterating, so a completion that calls load
        // again adds to a fresh set. Requests with no completion are dropped without notice.
        for (Request entity : extractRequests(requests)) {
            if (null != entity.completion) {
                entity.completion.completed(null, error);
            }
        }
    }

    private void dispatchPostponedRequests() {
        for (Request entity : extractRequests(postponedRequests)) {
            // load checks connected() again, so if the link dropped right after connecting, the
            // request is postponed once more and the socket reopened.
            load(entity.name, entity.payload, entity.completion);
        }
    }

    private Set<Request> extractRequests(Set<Request> collection) {
        // Each request is returned by at most one extraction, because the source is emptied after
        // copying.
        Set<Request> result = new HashSet<Request>(collection);
        collection.clear();
        return result;
    }

    private void rescheduleSocketDisconnect() {
        // Removing first leaves at most one scheduled disconnect, so the five-minute window always
        // counts from the latest acknowledgement.
        cancelSocketDisconnect();
        disconnectHandler.postDelayed(disconnectRunnable, SOCKET_TTL);
    }

    private void cancelSocketDisconnect() {
        disconnectHandler.removeCallbacks(disconnectRunnable);
    }

    /**
     * If socket connected - send command, if no - postpone it
     *
     * @param name       The command
     * @param payload    The data for it
     * @param completion The response handler
     */
    void load(String name, JSONObject payload, LoadCompletion completion) {

        // Final copies are needed for use inside the anonymous Ack.
        final String n = name;
        final JSONObject p = payload;
        final LoadCompletion c = completion;
        final Request r = new Request(name, payload, completion);

        Socket socket = getEnsuredSocket();
        if (socket.connected()) {

            logStartLoading(n, p);

            // The idle timer is stopped while a command is in flight and is restarted only by its
            // acknowledgement.
            cancelSocketDisconnect();

            addPendingRequest(r);

            socket.emit(name, payload, new Ack() {
                @Override
                public void call(Object... args) {

                    rescheduleSocketDisconnect();

                    // Removing the request first stops a later disconnect or error from failing an
                    // already answered command a second time.
                    removePendingRequest(r);

                    Exception error = processResponse(args);
                    JSONObject result = null;
                    // For example, an acknowledgement {"id":1} gives that object and a null error,
                    // while {"errorCode":404,"errorMessage":"x"} gives a null result and
                    // ServerError 404.
                    if (null == error && 0 < args.length) {
                        result = (JSONObject) args[0];
                    }

                    logEndLoading(n, p, args);

                    // Runs on whichever thread socket.io delivers the acknowledgement on, not
                    // necessarily the main thread.
                    c.completed(result, error);
                }
            });
        } else {
            addPostponedRequest(r);
            // Opening starts an asynchronous connect, and the connect event later dispatches this
            // request.
            socket.open();
        }
    }

    /**
     * Only the first argument is examined. An Exception is returned as is, and a JSONObject with
     * errorCode becomes a ServerError (a missing errorMessage reads as an empty string). Any other
     * non-null value becomes ServerError 500 "Invalid Response", while no arguments or null means
     * success.
     */
    private Exception processResponse(Object... args) {
        Object body = null;
        Exception error = null;

        if (0 < args.length) {
            body = args[0];
        }

        if (body instanceof Exception) {
            error = (Exception) body;
        } else if (body instanceof JSONObject) {
            JSONObject dict = (JSONObject) body;
            if (dict.has("errorCode")) {
                error = new ServerError(dict.optInt("errorCode"), dict.optString("errorMessage"));
            }
        } else if (body != null) {
            error = new ServerError(500, "Invalid Response");
        }

        return error;
    }

    /**
     * Close the socket on demand
     */
    protected void disconnect() {
        // The idle timer is cancelled as well, so a manual close is not followed by a scheduled
        // second close.
        cancelSocketDisconnect();
        if (null != socket) {
            socket.close();
        }
    }

    private void logSocketEvent(String event) {
    }

    private void logStartLoading(String command, JSONObject payload) {
    }

    private void logEndLoading(String command, JSONObject payload, Object... data) {
    }

    /**
     * Request wrapper for the processing use
     */
    private class Request {
        String name;
        JSONObject payload;
        LoadCompletion completion;

        Request(String command, JSONObject data, LoadCompletion handler) {
            name = command;
            payload = data;
            completion = handler;
        }
    }

    /**
     * Carries the server's numeric code and text; code 500 is also produced locally for
     * acknowledgements that are neither an Exception nor a JSONObject.
     */
    static class ServerError extends RuntimeException {
        int code;
        String message;

        ServerError(int errorCode, String errorMessage) {
            code = errorCode;
            message = errorMessage;
        }
    }
}
