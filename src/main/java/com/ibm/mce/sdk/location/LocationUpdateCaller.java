package com.ibm.mce.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarm receiver that starts the next location update.
 */
public class LocationUpdateCaller extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the application context, since a receiver's own context is valid only during
        // onReceive.
        LocationRetrieveService.startLocationUpdates(context.getApplicationContext());
    }
}
