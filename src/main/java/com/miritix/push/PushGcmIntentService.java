/*
 * Handles push intents one at a time on a worker thread. An intent flagged as a notification tap
 * goes to PushPluginManager.dispatchNotificationClick. For any other intent on API 26 and up, the
 * service first enters the foreground with a notification built from its title and text, whose tap
 * intent comes back here flagged as a tap. GCM message-type checks then pass ordinary messages to
 * PushPluginManager.onMessage, along with that notification on newer versions.
 */
package com.miritix.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.miritix.app.App;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class PushGcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM";

    public static final String KEY_TYPE = "type";


    private Notification mNotification;

    public PushGcmIntentService() {
        super("GcmIntentService");
        // With redelivery on, an intent interrupted by process death is delivered again, so the
        // same message can reach onHandleIntent twice.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return; // return if empty intent
        }

        App.log().debug(this, "PUSH MESSAGE RECEIVED: %s", intent.getExtras());

        Bundle extras = intent.getExtras();

        // Tap intents return before the foreground step and the GCM type checks.
        if ( PushPluginManager.isNotificationIntent(extras) ) {
            PushPluginManager.dispatchNotificationClick(extras, PushGcmIntentService.this);
            return;
        }

        // Runs before the message-type checks, so on newer versions a foreground notification is
        // posted even for send-error and deleted messages.
        showNotificationForOreoAndAbove(extras);

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        if (gcm == null) {
            return;
        }
        String messageType = gcm.getMessageType(intent);

        // Null or empty extras are ignored, whatever the message type.
        if (extras != null && !extras.isEmpty()) { // has a nonempty message
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                App.log().info(this, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                App.log().info(this, "push message deleted - ignored " + extras.toString());
            } else
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                onMessage(extras);
            }
        }
    }

    private void showNotificationForOreoAndAbove(Bundle extras) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Missing extras become an empty bundle, which gives a notification with null title and
        // text.
        if (extras == null) {
            extras = new Bundle();
        }

        Intent notificationIntent = new Intent(getApplicationContext(), PushGcmIntentService.class);

        // Written into the caller's bundle, so the extras later passed to onMessage also carry the
        // timestamp.
        extras.putLong("timestamp", System.currentTimeMillis());

        notificationIntent.putExtra(PushPluginManager.KEY_MESSAGE_BUNDLE, extras);
        notificationIntent.putExtra(PushPluginManager.KEY_IS_NOTIFICATION, true);

        // Every tap intent targets this service with request code 0, so FLAG_CANCEL_CURRENT
        // cancels the previous pending intent each time.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String title = extras.getString("title");
        String text = extras.getString("text");

        mNotification = NotificationUtil.notificationChannelBuilder(getApplicationContext(), title, text, pendingIntent).build();

        // The same NOTIFICATION_ID is used each time, so every new message replaces the foreground
        // notification.
        startForeground(NOTIFICATION_ID, mNotification);
    }

    protected void onMessage(Bundle extra) {
        App.log().debug(this, "onMessage: %s", extra);
        try {
            PushPluginManager ppm = App.instance().service(PushPluginManager.class);
            if (ppm != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On these versions mNotification was set by showNotificationForOreoAndAbove
                    // earlier while handling the same intent.
                    ppm.onMessage(extra, PushGcmIntentService.this, mNotification);
                } else {
                    ppm.onMessage(extra, PushGcmIntentService.this);
                }
            }
        } catch (Throwable t) {
            App.log().error(this, t);
        }
    }

    public boolean isAppOpen() {
        App.log().debug(
                PushGcmIntentService.class,
                "isAppOpen:%s  currAct !null:%s",
                (App.currentActivity() != null && App.currentActivity().isRunning()),
                App.currentActivity() != null);
        // True only when a current activity exists and reports isRunning.
        return App.currentActivity() != null && App.currentActivity().isRunning();
    }
}
