// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central): a failed read of the device's tags.
package com.pushwoosh.exception;

public class GetTagsException extends PushwooshException {

    public GetTagsException(String message) {
        super(message);
    }
}
