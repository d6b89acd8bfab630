// Stand-in for the Pushwoosh 5.x SDK's notification display and open handling (not served by Maven Central; the
// SDK declares its own receiver in its library manifest, here the app's manifest declares this one). A Pushwoosh
// push is shown as a notification; opening it hands the push to the app's NotificationServiceExtension, named by
// the manifest meta-data "com.pushwoosh.notification_service_extension" (the SDK's default one when absent).
package com.pushwoosh.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class NotificationOpenReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "pushwoosh";
    private static final int SINGLE_NOTIFICATION_ID = 1001;

    /**
     * Shows the push: "header" is the title, "title" the text. In multi-notification mode each push gets its own
     * notification, otherwise it replaces the last one.
     */
    public static void showNotification(Context context, Bundle push) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = PushwooshNotificationSettings.isMultiNotificationMode()
                ? (int) (System.currentTimeMillis() & 0x7fffffff) : SINGLE_NOTIFICATION_ID;
        Intent open = new Intent(context, NotificationOpenReceiver.class).putExtras(push);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        // Only the header and text are shown; the SDK also applies settings a push can carry, such
        // as its icon, sound and image.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(push.getString("header"))
                .setContentText(push.getString("title"))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(id, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle push = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        extension(context).startActivityForPushMessage(new PushMessage(push));
    }

    private static NotificationServiceExtension extension(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData != null ? info.metaData.getString("com.pushwoosh.notification_service_extension") : null;
            if (name != null) {
                if (name.startsWith(".")) {
                    name = context.getPackageName() + name;
                }
                return (NotificationServiceExtension) Class.forName(name).newInstance();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Pushwoosh notification service extension", e);
        }
        return new NotificationServiceExtension();
    }
}
