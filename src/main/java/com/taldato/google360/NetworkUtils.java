/*
 * Keeps one lazily created instance that holds the application context and reports whether the
 * active network is connected.
 */
package com.taldato.google360;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check of the analytics client.
 */
public class NetworkUtils {

    private static NetworkUtils instance;

    private final Context context;

    private NetworkUtils(Context context) {
        // Storing the application context, and not the caller's context, keeps the singleton from
        // holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtils(context);
        }
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // No connectivity service and no active network both count as offline.
        return info != null && info.isConnected();
    }
}
