/*
 * Checked exception that RestService.tryGet passes to the callback when the service is offline and
 * no cached value can be served.
 */
package com.miritix.rest;

public class OfflineError extends Exception {
    private static final long serialVersionUID = -4241980105245592891L;

    public OfflineError() {
        super();
    }

    public OfflineError(String msg, Throwable thrown) {
        super(msg, thrown);
    }

    public OfflineError(String msg) {
        super(msg);
    }

    public OfflineError(Throwable thrown) {
        super(thrown);
    }

}
