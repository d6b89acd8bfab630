/*
 * Static helpers that move work onto Android's main thread through one lazily made Handler, or
 * onto the background pool, along with shortcuts for views, toasts and dialogs. Callback wraps
 * asynchronous results so that success and failure run on the main thread, and are dropped once an
 * activity context is finishing.
 */
package com.miritix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.miritix.app.App;

/**
 * UI-thread helpers.
 */
public class Ui {

    /**
     * Made on first use and bound to the main looper, so a post from any thread runs on the UI
     * thread.
     */
    private static Handler handler;

    /**
     * Synchronized so that two threads asking at the same moment cannot each create a Handler.
     */
    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the UI thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the UI thread the runnable finishes before this method returns; from any other thread
        // it runs later, so callers must not rely on either order.
        if (isUiThread()) {
            runnable.run();
        } else {
            handler().post(runnable);
        }
    }

    public static void runLater(Runnable runnable, long delayMillis) {
        // Always posts, even on the UI thread, so a delay of 0 still runs after the current
        // message.
        handler().postDelayed(runnable, delayMillis);
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        ThreadPoolManager.exec(runnable);
    }

    public static Context getAppContext() {
        return App.instance();
    }

    public static void toast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so a toast can be shown with no activity at hand.
                Toast.makeText(getAppContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(View view) {
        // Both show and hide ignore a null view; hide uses GONE, so the view also gives up its
        // space.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public interface ConfirmListener {
        void onOk();
    }

    /**
     * Asks the user to confirm; the listener hears only of the OK.
     */
    public static void confirm(Context context, String title, String message, String ok, String cancel,
                               final ConfirmListener listener) {
        // The negative button has no listener, so cancel only dismisses; with a null listener, OK
        // does the same.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOk();
                        }
                    }
                })
                .setNegativeButton(cancel, null)
                .show();
    }

    /**
     * A callback delivered on the UI thread: success or failure, and neither once the activity
     * it was made for is finishing.
     */
    public static abstract class Callback<T> implements app.Callback<T> {

        /**
         * Any context is accepted, but only an Activity is checked for finishing; results for any
         * other context are always delivered.
         */
        private final Context context;

        public Callback(Context context) {
            this.context = context;
        }

        public abstract void success(T result);

        public void failure(Throwable error) {
            // By default a failure is only logged; subclasses override this to react to it.
            App.log().error(this, error);
        }

        private boolean gone() {
            // Checked when the posted runnable runs, not when the result arrives, so an activity
            // that starts finishing in between gets nothing.
            return context instanceof android.app.Activity && ((android.app.Activity) context).isFinishing();
        }

        @Override
        public void onResult(final T result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!gone()) {
                        success(result);
                    }
                }
            });
        }

        @Override
        public void onError(final Throwable t) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!gone()) {
                        failure(t);
                    }
                }
            });
        }
    }
}
