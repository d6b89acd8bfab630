package com.miritix;

/**
 * Network state events.
 */
public class NetworkUtil {

    /** Triggered on the app's event bus when connectivity changes. */
    public static final String EVENT_NETWORK_CHANGE = "network.change";
}
