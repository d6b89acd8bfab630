// Stand-in for Play Services Tasks (not served by Maven Central): the result of an asynchronous operation.
// The stand-in services finish their work at once, so a Task is complete when it is returned and its
// listeners are called as they are added.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener);

    @NonNull
    public abstract Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener);

    @NonNull
    public abstract Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener);
}
