package com.ibm.mce.sdk.api;

import com.ibm.mce.sdk.util.HttpHelper;

/**
 * The outcome of a server operation: success, the HTTP answer if there was one, and an error.
 */
public class OperationResult {

    private final boolean success;
    /**
     * Absent when the operation got no HTTP answer; all three fields are fixed at construction.
     */
    private final HttpHelper.Response httpResponse;
    private final String error;

    public OperationResult(boolean success, HttpHelper.Response httpResponse, String error) {
        this.success = success;
        this.httpResponse = httpResponse;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public HttpHelper.Response getHttpResponse() {
        return httpResponse;
    }

    public String getError() {
        return error;
    }
}
