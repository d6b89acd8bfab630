// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central): a failed push unregistration.
package com.pushwoosh.exception;

public class UnregisterForPushNotificationException extends PushwooshException {

    public UnregisterForPushNotificationException(String message) {
        super(message);
    }
}
