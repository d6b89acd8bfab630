// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central): the error of a failed Pushwoosh call.
package com.pushwoosh.exception;

public class PushwooshException extends Exception {

    public PushwooshException(String message) {
        super(message);
    }
}
