package com.taldato.notifier;

import java.util.Set;

/**
 * Supplies the Notifier with its topic list and its decision to register or unregister.
 */
public interface NotifierDataSource {

    /**
     * In order for the Notifier to register against the most up to date push topics list we need to
     * provide it with the latest list or fetch from a remote config
     */
    Set<PushTopic> getRemoteConfigPushTopics();

    /**
     * @return true if you wish for new push notifications to be registered
     */
    boolean shouldRegisterForPushNotifications();
}
