/*
 * Builds the notification shown for a push in two variants: a support-library
 * NotificationCompat.Builder, and for API 26 and up a platform Notification.Builder tied to a
 * channel it creates. Both read the same CollectionSettings: the sound is the system default, a
 * custom URI, or none when the custom value is "silent", and vibration adds DEFAULT_VIBRATE. Both
 * set the same title, text, auto-cancel and tap intent. Callers receive the builder and call build
 * themselves.
 */
package com.miritix.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import app.StringUtils;

import com.miritix.ui.CmsApp;
import com.miritix.ui.R;
import com.miritix.ui.articles.CollectionSettings;

public class NotificationUtil {
    /**
     * Value of the custom sound setting that means no sound at all; it is neither parsed as a URI
     * nor replaced by the default sound.
     */
    public static final String SILENT_NOTIFICATION = "silent";

    /**
     * @return android.support.v4.app.NotificationCompat.Builder
     */
    public static NotificationCompat.Builder notificationBuilder(Context context, String title, String
            text, PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        // Bit flags collected with |= and applied once through setDefaults; for example, default
        // sound with vibration gives DEFAULT_SOUND | DEFAULT_VIBRATE, while a silent custom sound
        // with vibration gives DEFAULT_VIBRATE only.
        int defaults = 0;

        if (CollectionSettings.notificationSoundsEnabled()) {
            // True when the custom URI is null or empty, which selects the system default sound.
            boolean useDefaultSound = StringUtils.isNotEmpty(CollectionSettings.customNotificationSoundUri()) == false;

            if (useDefaultSound) {
                defaults |= Notification.DEFAULT_SOUND;
            } else {
                // A custom value other than "silent" is parsed as a URI and set directly, and
                // DEFAULT_SOUND stays off so it does not override that sound.
                if (!CollectionSettings.customNotificationSoundUri().equals(SILENT_NOTIFICATION)) {
                    notificationBuilder.setSound(Uri.parse(CollectionSettings.customNotificationSoundUri()));
                }
            }
        }

        if (CollectionSettings.notificationVibrateEnabled()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        notificationBuilder
            .setSmallIcon(getNotificationIcon())
            .setContentTitle(title)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(title).bigText(text))
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setDefaults(defaults);

        // The accent colour is applied only above API 21 (strictly greater), so Lollipop itself
        // gets no colour.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(context.getResources().getColor(R.color.notificationAccentColor));
        }

        return notificationBuilder;
    }

    /**
     * Build notification for OS greater than API 25
     *
     * @return android.app.Notification.Builder
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification.Builder notificationChannelBuilder(Context context, String title,
                                                           String text, PendingIntent pendingIntent) {
        // The app name serves as both the channel id and the channel name shown to the user.
        final String CHANNEL_ID = CmsApp.appName();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(
                CHANNEL_ID,
                CmsApp.appName(),
                NotificationManager.IMPORTANCE_DEFAULT);
        // Called on every build; creating a channel whose id already exists does not reset
        // settings the user changed.
        notificationManager.createNotificationChannel(notificationChannel);

        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);

        int defaults = 0;

        if (CollectionSettings.notificationSoundsEnabled()) {
            boolean useDefaultSound = StringUtils.isNotEmpty(CollectionSettings.customNotificationSoundUri()) == false;

            if (useDefaultSound) {
                defaults |= Notification.DEFAULT_SOUND;
            } else {
                if (!CollectionSettings.customNotificationSoundUri().equals(SILENT_NOTIFICATION)) {
                    builder.setSound(Uri.parse(CollectionSettings.customNotificationSoundUri()));
                }
            }
        }

        if (CollectionSettings.notificationVibrateEnabled()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        
        // No version check is needed around setColor here, because the method requires API 26.
        builder
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle().bigText(title).bigText(text))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(defaults)
                .setColor(context.getResources().getColor(R.color.notificationAccentColor));
        return builder;
    }

    /**
     * Uses the silhouette icon from Lollipop on, the launcher icon before that
     *
     * @return drawable resource id
     */
    public static int getNotificationIcon() {
        // Lollipop and later get the silhouette icon, earlier versions the full launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        return useWhiteIcon ? R.drawable.ic_launcher_silhouette : R.drawable.ic_launcher;
    }
}
