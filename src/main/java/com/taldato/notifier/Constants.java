/*
 * Shared string keys for the preferences and Pushwoosh tags that Notifier reads and writes.
 */
package com.taldato.notifier;

public class Constants {

    //Server
    public static final String TEST_TOPIC = "topic_dev_test";

    public static final String PREF_LAST_SYNC = "notifier.prefs.lastSync";
    /**
     * Notifier overwrites this boolean with the outcome of each register, unregister or topic-tag
     * callback, so it reflects the latest attempt rather than the last success.
     */
    public static final String PREF_SYNC_STATE = "notifier.prefs.successfulSync";

    //Util Types
    public static final String USER_SEEN_PUSH_TOPICS_DIALOG = "user_seen_push_topics_dialog";
    public static final String PUSH_TOPICS = "push_topics";

    //AWS - Prefs Prefix
    public static final String AWS_UNSUBSCRIBED = "aws.unsubscribed.push.";

    //Tags
    public static String FIRST_NAME = "FirstName";
    public static String LAST_NAME = "LastName";

}
