/*
 * Callbacks through which Notifier reports each Pushwoosh register, unregister and topic-tag
 * request that it starts; each ends in one success or one error call.
 */
package com.taldato.notifier;

import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.exception.RegisterForPushNotificationsException;
import com.pushwoosh.exception.UnregisterForPushNotificationException;
import com.pushwoosh.tags.TagsBundle;

public interface NotifierListener {

    /**
     * Receives the registration result's data, which Notifier first checks is non-null.
     */
    void registerForPushNotificationsOnSuccess(String s);

    void registerForPushNotificationsOnError(RegisterForPushNotificationsException e);

    void setTagsOnSuccess(TagsBundle tagsBundle);

    void setTagsOnError(PushwooshException e);

    void unRegisterForPushNotificationsOnSuccess(String s);

    void unRegisterForPushNotificationsOnError(UnregisterForPushNotificationException e);

}
