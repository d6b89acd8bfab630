package com.miritix.app.config;

/**
 * A config part that finishes its set-up once the whole config has been read.
 */
public interface ConfigInit {
    /**
     * Gets the whole config, so a part can use settings read after it.
     */
    void init(AppConfig config);
}
