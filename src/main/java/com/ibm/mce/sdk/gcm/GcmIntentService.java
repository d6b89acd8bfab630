/*
 * An IntentService that hands a non-empty GCM message to DeliveryChannel once the device has a
 * channel id, and releases the intent's wake lock whether or not the message was handled.
 */
package com.ibm.mce.sdk.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

/**
 * Handles a GCM message that GcmBroadcastReceiver passed on, then releases its wake lock.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // Messages with no extras, or arriving before registration has produced a channel id,
            // are dropped without being handled.
            if (intent.getExtras() != null && !intent.getExtras().isEmpty()
                    && MceSdk.getRegistrationClient().getRegistrationDetails(getApplicationContext()).getChannelId() != null) {
                DeliveryChannel.handleReceivedMassages(getApplicationContext(), intent);
            }
        } catch (Throwable t) {
            Logger.e(TAG, "Failed handling GCM message", t);
        } finally {
            // In finally so the wake lock is released even when handling throws.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
