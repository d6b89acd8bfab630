/*
 * Passes each broadcast to the shared ConnectivityManager, which rereads the state itself, so the
 * intent's contents are ignored.
 */
package com.torberel.nativeai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the system's connectivity broadcasts.
 */
class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager.getInstance().updateConnectivityState(context);
    }
}
