package com.miritix.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.StringUtils;

import com.miritix.app.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.Adler32;

public class PushPluginManager {
    public static final String KEY_MESSAGE_BUNDLE = PushGcmIntentService.class.getName() + ".msgBundle";
    public static final String KEY_IS_NOTIFICATION = PushGcmIntentService.class.getName() + ".isNotification";
    public static Map<String, Integer> articleNotificationMap = new HashMap<>();

    public static class SimplePushPlugin implements PushPlugin {
        public static final String KEY_TITLE = "title";
        public static final String KEY_MESSAGE = "text";
        public static final String KEY_TIMESTAMP = "timestamp";
        public static final String ANALYTICS_CAT = "pushnotifications";

        private final String type;

        public String getType() {
            return type;
        }

        public SimplePushPlugin(String type) {
            this.type = type;
        }

        @Override
        public boolean canHandle(Bundle bundle) {
            // Matches the bundle's "type" ignoring case. A missing type gives false.
            return type.equalsIgnoreCase(bundle.getString("type"));
        }

        public void onMessage(Bundle bundle, Context context) {
            // do nothing
        };

        public void onMessage(Bundle bundle, Context context, Notification _notification) {
            // do nothing
        };

        public void onNotificationClick(Bundle bundle, Context context) {
            // do nothing ...
        }

        public void showNotification(Context context, String articleId, String title, String message, Bundle _bundle, Notification _notification) {
            showMessage(context, getType(), articleId, title, message, _bundle, _notification);
        }
    }

    /**
     * msgBundle can be null when the extra is missing. The resulting exception is caught and
     * logged, like any thrown by a plugin.
     */
    public static void dispatchNotificationClick(Bundle i, Context context) {
        App.log().debug(PushPluginManager.class, "dispatchNotificationClick: %s", i);

        Bundle msgBundle = i.getBundle(KEY_MESSAGE_BUNDLE);

        try {
            App.log().debug(PushPluginManager.class, "onNotificationClick: %s", msgBundle.getString("title"));

            PushPluginManager mgr = App.instance().service(PushPluginManager.class);
            if (mgr != null) {
                mgr.onNotificationClick(msgBundle, context);
            }
        }
        catch(Throwable ex) {
            App.log().error(PushPluginManager.class, ex);
        }
    }

    /**
     * True only for intents built by showMessage, which sets KEY_IS_NOTIFICATION. Null input gives
     * false.
     */
    public static boolean isNotificationIntent(Bundle i) {
        return i != null && i.getBoolean(PushPluginManager.KEY_IS_NOTIFICATION, false);
    }

    /** The list of plugins available */
    List<PushPlugin> plugins = new ArrayList<>();
    public List<PushPlugin> getPlugins() { return plugins; }

    public interface PushPlugin {
        /** Return True if this plugin will handle the given bundle */
        boolean canHandle(Bundle bundle);

        /**
         * A push message might be a notification or a ping.
         * If it's a ping, then bundle will contain Mrs information.
         * If it's a notification, then bundle will contain push information.
         */
        void onMessage(Bundle bundle, Context context);

        /**
         * A push message might be a notification or a ping.
         * If it's a ping, then bundle will contain Mrs information.
         * If it's a notification, then bundle will contain push information.
         */
        void onMessage(Bundle bundle, Context context, Notification notification);
        /** Handles a click on a notification this plugin can handle */
        void onNotificationClick(Bundle bundle, Context context);
    }

    /**
     * A push message might be a notification or a ping.
     * If it's a ping, then bundle will contain Mrs information.
     * If it's a notification, then bundle will contain push information.
     */
    public void onMessage(Bundle bundle, PushGcmIntentService service) {
        // Every plugin whose canHandle matches receives the message, in the order added. It is not
        // first match wins.
        for (PushPlugin p : plugins) {
            App.log().debug(PushPluginManager.this, "processing plugin: %s - %s", p, p.canHandle(bundle));
            if(p.canHandle(bundle))
                p.onMessage(bundle, service);
        }
    }

    /**
     * A push message might be a notification or a ping.
     * If it's a ping, then bundle will contain Mrs information.
     * If it's a notification, then bundle will contain push information.
     */
    public void onMessage(Bundle bundle, PushGcmIntentService service, Notification notification) {
        for (PushPlugin p : plugins) {
            App.log().debug(PushPluginManager.this, "processing plugin: %s - %s", p, p.canHandle(bundle));
            if(p.canHandle(bundle))
                p.onMessage(bundle, service, notification);
        }
    }

    /** Plugin users can add a plugin easily */
    public void addPlugin(PushPlugin plugin) { plugins.add(plugin); }

    /** Plugins handle notification click */
    public void onNotificationClick(Bundle i, Context context) {
        for (PushPlugin p : plugins) {
            if(p.canHandle(i))
                p.onNotificationClick(i, context);
        }
    }

    public static void showMessage(Context context, String channelId, String articleId, String title, String message, Bundle _bundle, Notification _notification) {

        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String key = getKeyForPushNotification(articleId, title);
        int id = createOrRetrieveNotificationId(key);

        App.log().debug(PushPluginManager.class, "showing notification: " + title);

        Notification notification = _notification;

        if (_notification == null) {
            Intent intent = new Intent(context, PushGcmIntentService.class);
            // Only this branch touches _bundle, so it must be non-null when no prebuilt
            // notification is passed.
            _bundle.putLong("timestamp", System.currentTimeMillis());
            intent.putExtra(KEY_MESSAGE_BUNDLE, _bundle);
            intent.putExtra(KEY_IS_NOTIFICATION, true);
            // The action makes each channel and article pair a distinct intent, so
            // FLAG_CANCEL_CURRENT with request code 0 replaces only the PendingIntent of the same
            // article instead of every notification's.
            intent.setAction(channelId+"#"+articleId); // ensure this is unique
            notification = NotificationUtil.notificationBuilder(
                    context, title, message,
                    PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)).build();
        }

        // The system keys notifications by tag plus id, so the channel id scopes the ids from
        // createOrRetrieveNotificationId.
        notificationManager.notify(channelId, id, notification);
    }

    /**
     * Joins articleId and title, lowercases, then strips spaces and hyphens, e.g. "A-1" + "Big
     * News" gives "a1bignews". A null part is treated as empty.
     */
    public static String getKeyForPushNotification(String articleId, String title) {
        String key = "";

        key = key + (StringUtils.isEmpty(articleId) ? "" : articleId);
        key = key + (StringUtils.isEmpty(title) ? "" : title);
        key = key.toLowerCase().replaceAll("[ \\-]", "");

        return key;
    }

    /**
     * Keeps one id per key for the life of the process, so a repeated article and title replaces
     * its notification instead of adding another. An empty key gets -1, so all such notifications
     * share that id within a channel. New ids are random in [0, 999999999) and are not checked
     * against ids already in use.
     */
    public static int createOrRetrieveNotificationId(String key) {
        if(StringUtils.isEmpty(key)){
            return -1;
        }

        if (articleNotificationMap.containsKey(key)) {
            return articleNotificationMap.get(key);
        } else {
            // No notification for this article has been displayed.
            Random r = new Random();
            int notifId = r.nextInt(999999999);
            articleNotificationMap.put(key, notifId);

            return notifId;
        }
    }

    /** Generates a checksum id to uniquely identify this device and notification (ONLY USE WHEN YOU REALLY NEED to) */
    public static int makeNotificationId(String ... params) {
        Adler32 check = new Adler32();
        // Returns the Adler32 checksum truncated to int, so the result can be negative. Different
        // inputs may collide.
        check.update(StringUtils.join(new Object[]{params}).getBytes());
        return (int)check.getValue();
    }
}
