// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central): receives the result of an asynchronous call.
package com.pushwoosh.function;

import android.support.annotation.NonNull;

import com.pushwoosh.exception.PushwooshException;

public interface Callback<T, E extends PushwooshException> {

    void process(@NonNull Result<T, E> result);
}
