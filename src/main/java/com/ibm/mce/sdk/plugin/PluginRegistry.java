/*
 * Keeps a process-wide map from plugin name to plugin, with every read and write locked on that
 * map, so registrations made on one thread are seen by lookups on another. Registering a name
 * again replaces the earlier plugin, and looking up an unknown name returns null.
 */
package com.ibm.mce.sdk.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of plugins, keyed by name.
 * */
public class PluginRegistry {

    /**
     * Registry access is synchronized on this map.
     * */
    private static final Map<String, Plugin> REGISTRY = new HashMap<>();

    public static Plugin getRegisteredPlugin(String pluginName) {
        synchronized (REGISTRY) {
            return REGISTRY.get(pluginName);
        }
    }

    public static void registerPlugin(String pluginName, Plugin plugin) {
        synchronized (REGISTRY) {
            REGISTRY.put(pluginName, plugin);
        }
    }


    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5725E28" +
            ", 5725S01, 5725I03\n\u05b2\u00a9 Copyright Acme Software 2018, ${YEAR}.\nUS" +
            " Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

}
