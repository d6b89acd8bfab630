/*
 * Reports an operation's outcome for its subject, as success or failure.
 */
package com.ibm.mce.sdk.api;

public interface OperationCallback<T> {

    void onSuccess(T t, OperationResult result);

    void onFailure(T t, OperationResult result);
}
