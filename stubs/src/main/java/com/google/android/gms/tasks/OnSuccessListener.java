// Stand-in for Play Services Tasks (not served by Maven Central): called when a Task succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
