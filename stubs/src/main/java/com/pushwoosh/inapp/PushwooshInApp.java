// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central): in-app messaging; keeps the user id.
package com.pushwoosh.inapp;

public class PushwooshInApp {

    private static PushwooshInApp instance;

    private String userId;

    public static synchronized PushwooshInApp getInstance() {
        if (instance == null) {
            instance = new PushwooshInApp();
        }
        return instance;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }
}
