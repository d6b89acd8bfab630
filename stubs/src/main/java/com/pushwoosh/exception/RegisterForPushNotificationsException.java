// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central): a failed push registration.
package com.pushwoosh.exception;

public class RegisterForPushNotificationsException extends PushwooshException {

    public RegisterForPushNotificationsException(String message) {
        super(message);
    }
}
