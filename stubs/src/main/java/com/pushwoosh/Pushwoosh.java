// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central). No Pushwoosh server is reachable: the
// registration answers with a locally made push token, tags are kept in memory, and every call succeeds. The app
// id and sender id come from the manifest meta-data "com.pushwoosh.appid" / "com.pushwoosh.senderid", as in the
// SDK.
package com.pushwoosh;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pushwoosh.exception.GetTagsException;
import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.exception.RegisterForPushNotificationsException;
import com.pushwoosh.exception.UnregisterForPushNotificationException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.tags.TagsBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Pushwoosh {

    private static Pushwoosh instance;

    /**
     * A new id is made each time the process starts, whereas the SDK keeps one hardware id for the
     * device across runs.
     */
    private final String hwid = UUID.randomUUID().toString();
    private final Map<String, Object> tags = new HashMap<String, Object>();
    private String pushToken;
    private String appId;
    private String senderId;

    private Pushwoosh(Context context) {
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    appId = metaData.getString("com.pushwoosh.appid");
                    senderId = metaData.getString("com.pushwoosh.senderid");
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
    }

    public static synchronized Pushwoosh getInstance() {
        if (instance == null) {
            instance = new Pushwoosh(applicationContext());
        }
        return instance;
    }

    /**
     * The SDK picks up the application context itself when the process starts; the stand-in asks the
     * process for it.
     */
    public static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public synchronized String getPushToken() {
        return pushToken;
    }

    @NonNull
    public String getHwid() {
        return hwid;
    }

    @Nullable
    public String getSenderId() {
        return senderId;
    }

    @Nullable
    public String getAppId() {
        return appId;
    }

    public void registerForPushNotifications(Callback<String, RegisterForPushNotificationsException> callback) {
        String token;
        synchronized (this) {
            if (pushToken == null) {
                pushToken = UUID.randomUUID().toString().replace("-", "");
            }
            token = pushToken;
        }
        // The callback runs at once on the calling thread, while the SDK answers later, once its
        // server has replied.
        callback.process(Result.<String, RegisterForPushNotificationsException>fromData(token));
    }

    public void unregisterForPushNotifications(Callback<String, UnregisterForPushNotificationException> callback) {
        String token;
        synchronized (this) {
            token = pushToken;
            pushToken = null;
        }
        callback.process(Result.<String, UnregisterForPushNotificationException>fromData(token));
    }

    public void sendTags(@NonNull TagsBundle tagsBundle, Callback<Void, PushwooshException> callback) {
        synchronized (this) {
            tags.putAll(tagsBundle.getMap());
        }
        if (callback != null) {
            // A null callback is accepted and the tags are merged in without any server round
            // trip.
            callback.process(Result.<Void, PushwooshException>fromData(null));
        }
    }

    /**
     * The tags the device has sent so far (what the Pushwoosh server holds for it).
     */
    public void getTags(@NonNull Callback<TagsBundle, GetTagsException> callback) {
        TagsBundle.Builder builder = new TagsBundle.Builder();
        synchronized (this) {
            for (Map.Entry<String, Object> tag : tags.entrySet()) {
                if (tag.getValue() instanceof Boolean) {
                    builder.putBoolean(tag.getKey(), (Boolean) tag.getValue());
                } else {
                    builder.putString(tag.getKey(), String.valueOf(tag.getValue()));
                }
            }
        }
        callback.process(Result.<TagsBundle, GetTagsException>fromData(builder.build()));
    }

    synchronized void setPushToken(String token) {
        pushToken = token;
    }
}
