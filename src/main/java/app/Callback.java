package app;

/**
 * Result of an asynchronous call: either onResult with the value or onError with the failure.
 */
public interface Callback<T> {

    void onResult(T result);

    void onError(Throwable t);
}
