package com.miritix.app;

import app.lifecycle.UiLifecycle;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A module named in the config's "@import" list: it registers its JSON types, its services and
 * its lifecycles with the app.
 */
public interface Plugin {

    /**
     * Configures the app's mapper; onCreateConfigJsonMapper configures the one the config is read
     * with.
     */
    void onCreateJsonMapper(App inst, ObjectMapper mapper);

    void onCreateConfigJsonMapper(ObjectMapper mapper);

    /**
     * Called with the app so the plugin can add its services to it.
     */
    void registerServices(App inst);

    /**
     * Listener for the app's own lifecycle, or null.
     */
    UiLifecycle appLifecycle();

    /**
     * Listener added to every activity's lifecycle, or null.
     */
    UiLifecycle activityLifecycle();
}
