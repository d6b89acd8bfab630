/*
 * Collects string pairs for one event. The self-typed parameter lets subclass setters chain and
 * still return the subclass.
 */
package com.torberel.nativeai;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds one tracked event as a key->value map.
 */
class EventBuilder<T extends EventBuilder<T>> {

    private final Map<String, String> event = new HashMap<String, String>();

    @SuppressWarnings("unchecked")
    T set(String key, String value) {
        event.put(key, value);
        // The unchecked cast holds only when T is the actual subclass.
        return (T) this;
    }

    T setApiKey(String apiKey) {
        return set("apiKey", apiKey);
    }

    T setLocation(URL location) {
        return set("location", location.toString());
    }

    Map<String, String> build() {
        // Returns a copy, so later calls to set do not change an event that was already built.
        return new HashMap<String, String>(event);
    }
}
