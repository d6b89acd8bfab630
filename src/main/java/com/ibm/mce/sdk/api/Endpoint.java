package com.ibm.mce.sdk.api;

/**
 * The MCE server the SDK talks to. Set from the configuration's base URL when the SDK starts;
 * while none is set the SDK's alarms do nothing.
 */
public class Endpoint {

    /**
     * Single shared instance; the URL is held here, never in per-caller copies.
     */
    private static final Endpoint INSTANCE = new Endpoint();

    /**
     * Volatile so a URL set on one thread is seen by all readers without locking; null until set.
     */
    private volatile String customEndpoint;

    public static Endpoint getInstance() {
        return INSTANCE;
    }

    public void setCustomEndpoint(String url) {
        customEndpoint = url;
    }

    public String getBaseUrl() {
        return customEndpoint;
    }
}
