package com.miritix.app.config;

import com.miritix.app.Plugin;

import java.util.List;
import java.util.Locale;

/**
 * The app's configuration, read from the config JSON.
 */
public interface AppConfig {

    String supportEmail();

    String appName();

    String versionName();

    /**
     * The numeric version; versionName is the text shown to people.
     */
    int version();

    boolean viewServerEnabled();

    Locale locale();

    List<Plugin> plugins();

    boolean debug();

    /**
     * Called once after the JSON has been read and the plugins added.
     */
    void init();
}
