// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central): data on success, exception on failure.
package com.pushwoosh.function;

import android.support.annotation.Nullable;

import com.pushwoosh.exception.PushwooshException;

public class Result<T, E extends PushwooshException> {

    private final T data;
    private final E exception;

    private Result(T data, E exception) {
        this.data = data;
        this.exception = exception;
    }

    public static <T, E extends PushwooshException> Result<T, E> fromData(T data) {
        return new Result<T, E>(data, null);
    }

    public boolean isSuccess() {
        // Always true: this stub makes no failures.
        return exception == null;
    }

    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public E getException() {
        return exception;
    }
}
