/*
 * Maps a loading error to one of three bundled HTML pages (timeout, offline or general error) and
 * passes that page's URL to a single static listener. The listener must be set before
 * loadErrorMessage runs, because it is used without a null check.
 */
package com.miritix.ui.articles;

import com.miritix.app.App;
import com.miritix.errors.OfflineError;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit.RetrofitError;

public class LoadErrorScreenUtil {
    private static final String TAG = "LoadErrorScreenUtil";
    /**
     * Shared by all callers; the listener set last is the one that receives every page.
     */
    public static LoadWebUrlListener loadWebUrlListener;

    public static void setLoadWebUrlListener(LoadWebUrlListener loadWebUrlListener1) {
        loadWebUrlListener = loadWebUrlListener1;
    }

    public static void loadErrorMessage(Throwable error) {
        // Timeouts are checked first, either thrown directly or wrapped as the cause of a
        // RetrofitError; for example, a RetrofitError caused by SocketTimeoutException loads the
        // timeout page.
        if (error instanceof SocketTimeoutException ||
                error instanceof RetrofitError && error.getCause() instanceof SocketTimeoutException) {
            App.log().debug(TAG, "onError - timeout");
            loadWebUrlListener.loadUrl("file:///android_asset/timeout.html");
        } else if (error instanceof OfflineError ||
                error instanceof com.miritix.rest.OfflineError ||
                error instanceof UnknownHostException ||
                (error instanceof RetrofitError && error.getCause() instanceof UnknownHostException)) {
            // Both offline error types and unknown-host failures, direct or wrapped in a
            // RetrofitError, count as offline.
            App.log().debug(TAG, "onError - offline");
            loadWebUrlListener.loadUrl("file:///android_asset/offline.html");
        } else {
            // Any other error is logged at error level before the general error page is loaded.
            App.log().error(TAG, error);
            loadWebUrlListener.loadUrl("file:///android_asset/error.html");
        }
    }

    public interface LoadWebUrlListener {
        void loadUrl(String url);
    }
}
