/*
 * Receives GCM downstream messages through GcmListenerService and forwards accepted ones to the
 * SDK as an Intent built from the message bundle. It drops messages when no channel id exists yet,
 * and it drops messages whose sender is not in the stored sender id.
 */
package com.ibm.mce.sdk.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

public class MceGcmListenerService extends GcmListenerService {

    private static final String TAG = "MceGcmListenerService";

    public MceGcmListenerService() {

    }

    @Override
    public void onMessageReceived(String from, Bundle bundle) {

        try {

            // With no channel id, registration is incomplete and the message is discarded.
            String id = MceSdk.getRegistrationClient().getRegistrationDetails(getApplicationContext()).getChannelId();

            //No need to continue if we don't have a MCE registration ID
            if (id == null) {
                return;
            }

            String senderId = MceSdk.getRegistrationClient().getSenderId(getApplicationContext());
            // The sender check uses a substring match. Unlike the broadcast receiver, a null
            // stored sender id rejects the message instead of letting it through.
            if (senderId == null || !senderId.contains(from)) {
                Logger.d(TAG, "Ignoring notification from " + from + " - not in " + senderId);
                return;
            }

            Logger.d(TAG, "Got gcm message from " + from);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Logger.d(TAG, "GCM bundle extra " + key + " = " + bundle.get(key));
                }
            }

            Intent intent = new Intent();
            intent.putExtras(bundle);
            Logger.d(TAG, "Forwarding gcm message to sdk");
            new DeliveryChannel();
            DeliveryChannel.handleReceivedMassages(getApplicationContext(), intent);

        } catch (Throwable t) {
            Logger.e(TAG, "Failed handling GCM message", t);
        }
    }

}
