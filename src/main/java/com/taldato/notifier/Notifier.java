/*
 * Keeps one process-wide set of push topics and keeps Pushwoosh's device registration and tags in
 * step with it. init must run before getInstance returns anything but null; it builds the set from
 * the data source's remote topics and restores each topic's subscription from the copy saved in
 * shared preferences. sync registers or unregisters the device according to the data source, and a
 * successful registration then calls serverSync, which sends one boolean tag per topic.
 * setUserTopicPreference changes one topic in memory, saves it and resends the tags, while the
 * register, unregister and tag callbacks record their outcome in preferences and report it to the
 * listener.
 */
package com.taldato.notifier;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pushwoosh.Pushwoosh;
import com.pushwoosh.inapp.PushwooshInApp;
import com.pushwoosh.notification.PushwooshNotificationSettings;
import com.pushwoosh.tags.TagsBundle;
import com.taldato.notifier.utils.SharedPrefUtils;
import com.taldato.notifier.utils.StringUtils;

import java.util.Set;

public class Notifier {
    /**
     * Holds the data source's own set after merging; serverSync and setUserTopicPreference read
     * and change these same objects.
     */
    private final Set<PushTopic> topics;
    private NotifierListener notifierListener;
    private NotifierDataSource notifierDataSource;
    private Context context;
    private static Notifier instance;

    /**
     * Set just before a register or unregister request and cleared when its callback starts; while
     * set, further register and unregister calls return at once.
     */
    private boolean registeringOrUnregistering = false;

    private Notifier(NotifierListener notifierListener, NotifierDataSource notifierDataSource, Context context) {
        this.notifierListener = notifierListener;
        this.notifierDataSource = notifierDataSource;
        this.context = context;
        //Check for locally stored preferences
        Set<PushTopic> localStoredPushTopics = SharedPrefUtils.getInstance().getObjectSet(context, Constants.PUSH_TOPICS, PushTopic.class);

        //In any case, re-add preferences fetched from the remote config. If the user previously unsubscribed
        //from a topic (which is still part of the remote config) we want to persist this information.
        Set<PushTopic> remotePushTopics = notifierDataSource.getRemoteConfigPushTopics();
        // A topic already stored keeps its stored subscription; a new one starts subscribed only
        // if autoOptIn is true. For example, a remote topic with autoOptIn true that the user
        // turned off earlier stays off.
        for (PushTopic pushTopic : remotePushTopics) {
            // contains goes through equals and hashCode, which compare identifier and name only,
            // so a topic whose name changed remotely is treated as new and falls back to
            // autoOptIn.
            if (localStoredPushTopics.contains(pushTopic)) {
                // contains only reports that a match exists, so this scan finds the stored
                // instance whose flag is copied.
                for (PushTopic storedTopic : localStoredPushTopics) {
                    if (pushTopic.equals(storedTopic)) {
                        pushTopic.setSubscribed(storedTopic.isSubscribed());
                        break;
                    }
                }
            } else {
                pushTopic.setSubscribed(pushTopic.getAutoOptIn());
            }
            //Basic null checks
            if (pushTopic.isSubscribed() == null) {
                pushTopic.setSubscribed(false);
            }
            if (pushTopic.getAutoOptIn() == null) {
                pushTopic.setAutoOptIn(false);
            }
            if (pushTopic.getDescription() == null) {
                pushTopic.setDescription("");
            }
            if (pushTopic.getName() == null) {
                pushTopic.setName("");
            }
        }
        // The data source's set is kept as returned, so the merged flags live in that same set.
        topics = remotePushTopics;
    }

    /**
     * The helper serves as both the listener and the data source.
     */
    public static void init(@NonNull Context context, NotifierHelper notifierHelper) {
        init(context, notifierHelper, notifierHelper);
    }

    /**
     * Each call replaces the instance and rebuilds the topics from preferences and remote config.
     */
    public static void init(@NonNull Context context, NotifierListener notifierListener, NotifierDataSource notifierDataSource) {
        instance = new Notifier(notifierListener, notifierDataSource, context);
    }

    public Set<PushTopic> getTopics() {
        return topics;
    }

    public static Notifier getInstance() {
        return instance;
    }

    /**
     * The direction is decided afresh on each call, so changing shouldRegisterForPushNotifications
     * and calling sync again reverses the registration.
     */
    public synchronized void sync() {
        if (notifierDataSource.shouldRegisterForPushNotifications()) {
            registerDeviceOnPushwoosh();
        } else {
            unRegisterDeviceFromPushwoosh();
        }
    }

    private void registerDeviceOnPushwoosh() {

        //Do not do this concurrently
        if (registeringOrUnregistering) {
            return;
        }
        registeringOrUnregistering = true;

        PushwooshNotificationSettings.setMultiNotificationMode(true);
        Pushwoosh.getInstance().registerForPushNotifications(result -> {
            // Cleared before any outcome is handled, so both the success and the error path free
            // the guard.
            registeringOrUnregistering = false;

            SharedPrefUtils.getInstance().setBoolean(context, Constants.PREF_SYNC_STATE, result.isSuccess());

            // A successful result with null data is handled as an error as well.
            if (!result.isSuccess() || result.getData() == null) {
                notifierListener.registerForPushNotificationsOnError(result.getException());
                return;
            }

            notifierListener.registerForPushNotificationsOnSuccess(result.getData());

            // Topic tags are sent only after registration succeeds.
            serverSync();
        });
    }

    public void serverSync() {
        // One boolean tag per topic, keyed by identifier; for example, an unsubscribed topic with
        // identifier news sends news=false.
        TagsBundle.Builder tags = new TagsBundle.Builder();
        for (PushTopic pushTopic : topics) {
            tags.putBoolean(pushTopic.getIdentifier(), pushTopic.isSubscribed());
        }
        TagsBundle tagsBundle = tags.build();

        Pushwoosh.getInstance().sendTags(tagsBundle, result -> {

            // The last-sync timestamp below moves only on success, so it keeps the time of the
            // last good tag send, while this flag records the latest attempt.
            SharedPrefUtils.getInstance().setBoolean(context, Constants.PREF_SYNC_STATE, result.isSuccess());

            if (result.isSuccess()) {
                //Only on successful sync do we save the timestamps
                SharedPrefUtils.getInstance().setLong(context, Constants.PREF_LAST_SYNC, System.currentTimeMillis());

                notifierListener.setTagsOnSuccess(tagsBundle);
            } else {
                notifierListener.setTagsOnError(result.getException());
            }
        });
    }

    private void unRegisterDeviceFromPushwoosh() {

        //Do not do this concurrently
        if (registeringOrUnregistering) {
            return;
        }
        registeringOrUnregistering = true;

        PushwooshNotificationSettings.setMultiNotificationMode(false);
        Pushwoosh.getInstance().unregisterForPushNotifications(result -> {

            registeringOrUnregistering = false;

            SharedPrefUtils.getInstance().setBoolean(context, Constants.PREF_SYNC_STATE, result.isSuccess());

            if (!result.isSuccess() || result.getData() == null) {
                notifierListener.unRegisterForPushNotificationsOnError(result.getException());
                return;
            }

            notifierListener.unRegisterForPushNotificationsOnSuccess(result.getData());
        });
    }

    /**
     * A null user is ignored. The user id and the name tags are sent independently; the names go
     * only when both are non-empty, and that tag send's result is ignored.
     */
    public void setUser(CurrentUser user) {
        if (user != null) {

            String userId = user.getUserId(); //Method to provide User Id in some way (E.g Email Address)
            if (StringUtils.isNotEmpty(userId)) {
                PushwooshInApp.getInstance().setUserId(userId);
            }

            String firstName = user.getFirstName(); // Method to provide First Name (E.g John)
            String lastName = user.getLastName(); // Method to provide Last Name (E.g Smith)

            //Send first & last name tags
            if (StringUtils.isNotEmpty(firstName) && StringUtils.isNotEmpty(lastName)) {
                TagsBundle.Builder userTagsBundle = new TagsBundle.Builder();
                userTagsBundle.putString(Constants.FIRST_NAME, firstName);
                userTagsBundle.putString(Constants.LAST_NAME, lastName);
                Pushwoosh.getInstance().sendTags(userTagsBundle.build(), result -> {
                    //Nothing to do on failure - continue normally
                });
            }
        }
    }

    /**
     * Reads the stored set again and drops any entry equal to the changed topic (same identifier
     * and name), then adds the in-memory topic with its new flag, so the saved copy holds the
     * latest choice. If no topic in topics matches, nothing is saved.
     */
    public void setUserTopicPreference(PushTopic newUserTopicPreference, boolean isSubscribed) {
        Set<PushTopic> storedTopics = SharedPrefUtils.getInstance().getObjectSet(context, Constants.PUSH_TOPICS, PushTopic.class);
        storedTopics.remove(newUserTopicPreference);

        for (PushTopic pushTopic : topics) {
            if (pushTopic.equals(newUserTopicPreference)) {
                pushTopic.setSubscribed(isSubscribed);
                storedTopics.add(pushTopic);
                // store the changes to shared preferences
                SharedPrefUtils.getInstance().putObjectSet(context, Constants.PUSH_TOPICS, storedTopics);
                break;
            }
        }
        // Runs even when no topic matched, resending the tags for all current topics.
        serverSync();

    }
}
