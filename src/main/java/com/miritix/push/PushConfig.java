/*
 * Holds the config's push settings, of which the only one is the GCM sender id.
 */
package com.miritix.push;

/**
 * Push settings of the config.
 */
public class PushConfig {

    private String gcmSenderId;

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public void setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }
}
