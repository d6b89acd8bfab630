/*
 * Holds one process-wide online flag that starts false. updateConnectivityState refreshes it from
 * the system service and tells each listener only when the value flips. The copy-on-write list
 * lets listeners be added while a notification loop is running.
 */
package com.torberel.nativeai;

import android.content.Context;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps whether the device is online and tells the listeners when that changes.
 */
class ConnectivityManager {

    interface ConnectivityStateChangedListener {
        void onConnectivityStateChanged(boolean connected);
    }

    private static final ConnectivityManager instance = new ConnectivityManager();

    private final List<ConnectivityStateChangedListener> listeners = new CopyOnWriteArrayList<ConnectivityStateChangedListener>();
    /**
     * Volatile, so readers on other threads see the latest value.
     */
    private volatile boolean online;

    static ConnectivityManager getInstance() {
        return instance;
    }

    void addListener(ConnectivityStateChangedListener listener) {
        listeners.add(listener);
    }

    boolean isDeviceOnline() {
        return online;
    }

    /**
     * Reads the state from the system; listeners hear of a change only.
     */
    void updateConnectivityState(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        // Because the flag starts false, the first update that finds a connection notifies
        // listeners with true, while one that finds none stays silent.
        if (connected != online) {
            online = connected;
            for (ConnectivityStateChangedListener listener : listeners) {
                listener.onConnectivityStateChanged(connected);
            }
        }
    }
}
