/*
 * Receives Firebase messages and hands those carrying an "alert" data key to the SDK as an Intent
 * whose extras are the message's data pairs. handleMessage and isMceMessage are static, so a host
 * app's own Firebase service can call them directly. Messages are dropped while the SDK has no
 * channel id.
 */
package com.ibm.mce.sdk.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "\u05b2\u00a9 Copyright IBM Corp. 2017, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    private static final String TAG = "FcmMessagingService";

    public FcmMessagingService() {

    }

    public static void handleMessage(Context context, RemoteMessage remoteMessage) {

        // A null channel id means registration is not finished, so every message is ignored until
        // it is.
        String id = MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId();

        //No need to continue if we don't have a MCE registration ID
        if (id == null) {
            return;
        }

        RemoteMessage.Notification messageNotification = remoteMessage.getNotification();

        Logger.d(TAG, "Message received: " + remoteMessage.getFrom() + ", " + remoteMessage.getMessageId() + " , " + remoteMessage.getMessageType() + " , " + (messageNotification != null ? messageNotification.getBody() : "NULL"));

        Map<String, String> data = remoteMessage.getData();

        if (remoteMessage.getData() != null) {

            Logger.d(TAG, "data size: " + data.size());

            // Every data value is copied as a string, so the SDK receives the same key/value pairs
            // as the Firebase data map.
            Bundle extras = new Bundle();

            //Copy the data map into a bundle for the SDK.
            for (String key : data.keySet()) {

                extras.putString(key, data.get(key));

                Logger.d(TAG, "Message data key " + key + " = " + data.get(key));

            }

            // Messages without "alert" are logged and then dropped. This is the same test that
            // isMceMessage applies, so the two always agree.
            if (data.containsKey("alert")) {

                Intent intent = new Intent();
                intent.putExtras(extras);

                Logger.d(TAG, "Forwarding message to sdk");

                new DeliveryChannel();
                DeliveryChannel.handleReceivedMassages(context, intent);

            }

        }

    }

    public static boolean isMceMessage(RemoteMessage remoteMessage) {

        boolean isMCEMessage = false;

        if (remoteMessage.getData() != null) {
            isMCEMessage =  remoteMessage.getData().containsKey("alert");
        }

        return isMCEMessage;

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The base class runs first, then handling uses the application context rather than the
        // service context.
        super.onMessageReceived(remoteMessage);

        handleMessage(getApplicationContext(), remoteMessage);
    }
}
