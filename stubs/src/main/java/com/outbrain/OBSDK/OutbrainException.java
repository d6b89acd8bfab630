// Stand-in for the Outbrain SDK (not served by Maven Central): a misuse of the SDK, such as a missing key.
package com.outbrain.OBSDK;

public class OutbrainException extends Exception {

    public OutbrainException(String message) {
        super(message);
    }
}
