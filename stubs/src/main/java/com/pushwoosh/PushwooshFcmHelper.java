// Stand-in for the Pushwoosh 5.x SDK's FCM helper (not served by Maven Central): lets an app's own FCM services
// pass tokens and Pushwoosh messages (those carrying "pw_msg") on to Pushwoosh. Showing the notification is the
// SDK's own UI and is left out.
package com.pushwoosh;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class PushwooshFcmHelper {

    private PushwooshFcmHelper() {
    }

    public static void onTokenRefresh(Context context, String token) {
        Pushwoosh.getInstance().setPushToken(token);
    }

    public static boolean isPushwooshMessage(RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey("pw_msg");
    }

    /**
     * True when the message was Pushwoosh's and has been taken; false for any other message.
     */
    public static boolean onMessageReceived(Context context, RemoteMessage remoteMessage) {
        return isPushwooshMessage(remoteMessage);
    }
}
