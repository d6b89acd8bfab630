/*
 * Implements the notifier callbacks. Push topics are read from remote config as JSON, every
 * successful registration, unregistration or tag update resets the sync counter, and each failure
 * asks NotifierSyncUtils to retry. A single shared instance is created lazily by getInstance.
 */
package com.lanviro.ui.core;

import com.miritix.app.App;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanviro.firebase.RemoteConfig;
import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.exception.RegisterForPushNotificationsException;
import com.pushwoosh.exception.UnregisterForPushNotificationException;
import com.pushwoosh.tags.TagsBundle;
import com.taldato.notifier.NotifierHelper;
import com.taldato.notifier.PushTopic;
import com.taldato.notifier.utils.NotifierSyncUtils;

import java.lang.reflect.Type;
import java.util.Set;

public class News24NotifierHelper implements NotifierHelper {
    private static News24NotifierHelper instance = null;

    public static News24NotifierHelper getInstance() {
        if (instance == null) {
            instance = new News24NotifierHelper();
        }

        return instance;
    }

    @Override
    public Set<PushTopic> getRemoteConfigPushTopics() {
        Set<PushTopic> pushTopicSet = null;

        String registeredPushTopics = RemoteConfig.getPushTopics();

        // The remote string must hold a JSON array; any other JSON value makes this cast throw
        // ClassCastException. Gson then maps each array element to a PushTopic inside a Set.
        JsonArray jsonArray = (JsonArray) new JsonParser().parse(registeredPushTopics);
        Type pushTopicType = new TypeToken<Set<PushTopic>>(){}.getType();
        pushTopicSet = new Gson().fromJson(jsonArray, pushTopicType);

        return pushTopicSet;
    }

    @Override
    public boolean shouldRegisterForPushNotifications() {
        // Always returns true, so this helper never declines registration.
        return true;
    }

    @Override
    public void registerForPushNotificationsOnSuccess(String token) {
        // Publishes the new token on the app event bus, then clears the retry count.
        App.events().trigger("pushmanager.events.tokenRegistered", token);
        NotifierSyncUtils.resetCount();
    }

    @Override
    public void registerForPushNotificationsOnError(RegisterForPushNotificationsException ex) {
        NotifierSyncUtils.retryDeviceRegOrUnregistration();
    }

    @Override
    public void unRegisterForPushNotificationsOnSuccess(String token) {
        NotifierSyncUtils.resetCount();
    }

    @Override
    public void unRegisterForPushNotificationsOnError(UnregisterForPushNotificationException ex) {
        NotifierSyncUtils.retryDeviceRegOrUnregistration();
    }

    @Override
    public void setTagsOnSuccess(TagsBundle tagsBundle) {
        NotifierSyncUtils.resetCount();
    }

    @Override
    public void setTagsOnError(PushwooshException ex) {
        // Tag failures go to the subscription retry path, while registration and unregistration
        // failures share the device retry path.
        NotifierSyncUtils.retryPushSubscription();
    }
}
