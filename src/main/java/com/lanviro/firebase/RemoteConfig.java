/*
 * Typed read access to the Remote Config keys used by the forced-update screen and push topics,
 * through the singleton exposed by FirebaseConfig. Each getter reads the active value at call
 * time, so results change once a fetch is activated and come from the XML defaults before that.
 */
package com.lanviro.firebase;

public class RemoteConfig extends FirebaseConfig {
    private static final String MIN_APP_VERSION = "min_app_version";
    private static final String FORCE_UPDATE_FEATURES = "force_update_features";
    private static final String FORCE_UPDATE_BUTTON_TITLE = "force_update_button_title";
    private static final String FORCE_UPDATE_SUB_TITLE = "force_update_sub_title";
    private static final String FORCE_UPDATE_TITLE = "force_update_title";
    private static final String FORCE_UPDATE_FEATURES_TITLE = "force_update_features_title";
    private static final String PUSH_TOPICS = "push_topics";

    /**
     * A dot-separated version string that AppVersionManager compares with the app's version name
     * one numeric segment at a time.
     */
    public static String getFirebaseMinimumVersion() { return getConfigInstance().getString(MIN_APP_VERSION); }

    /**
     * A single string with the features separated by '|', which AppVersionManager splits into the
     * list shown on the update screen.
     */
    public static String getFeaturesList(){ return getConfigInstance().getString(FORCE_UPDATE_FEATURES); }

    public static String getForceUpdateButtonTitle(){ return getConfigInstance().getString(FORCE_UPDATE_BUTTON_TITLE); }

    public static String getForceUpdateSubTitle(){ return getConfigInstance().getString(FORCE_UPDATE_SUB_TITLE); }

    public static String getForceUpdateFeaturesTitle(){ return getConfigInstance().getString(FORCE_UPDATE_FEATURES_TITLE); }

    public static String getForceUpdateTitle(){ return getConfigInstance().getString(FORCE_UPDATE_TITLE); }

    public static String getPushTopics() { return getConfigInstance().getString(PUSH_TOPICS); }
}
