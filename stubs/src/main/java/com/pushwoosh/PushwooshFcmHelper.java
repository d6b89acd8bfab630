// Stand-in for the Pushwoosh 5.x SDK's FCM helper (not served by Maven Central): lets an app's own FCM services
// pass tokens and Pushwoosh messages (those carrying "pw_msg") on to Pushwoosh, which shows them as notifications.
package com.pushwoosh;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.notification.NotificationOpenReceiver;

import java.util.Map;

public class PushwooshFcmHelper {

    private PushwooshFcmHelper() {
    }

    public static void onTokenRefresh(Context context, String token) {
        // Kept only in memory; the SDK also sends the token to Pushwoosh.
        Pushwoosh.getInstance().setPushToken(token);
    }

    public static boolean isPushwooshMessage(RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey("pw_msg");
    }

    /**
     * True when the message was Pushwoosh's and has been taken; false for any other message.
     */
    public static boolean onMessageReceived(Context context, RemoteMessage remoteMessage) {
        if (!isPushwooshMessage(remoteMessage)) {
            return false;
        }
        Bundle push = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            push.putString(entry.getKey(), entry.getValue());
        }
        NotificationOpenReceiver.showNotification(context, push);
        return true;
    }
}
