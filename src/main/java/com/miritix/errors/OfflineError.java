/*
 * Checked exception for the offline case; its four constructors pass message and cause straight to
 * Exception, and the default one sets neither.
 */
package com.miritix.errors;

public class OfflineError extends Exception {

    private static final long serialVersionUID = -4241980105245592891L;

    public OfflineError() {
    }

    public OfflineError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public OfflineError(String detailMessage) {
        super(detailMessage);
    }

    public OfflineError(Throwable throwable) {
        super(throwable);
    }

}
