package com.miritix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.app.BaseBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics static utility class for Firebase Analytics, a user behaviour tracking for mobile applications
 */
public class Analytics {

    /**
     * Tracks the last screen sent so that setScreenName can drop repeats.
     */
    public static String currentScreenName = "";
    public static String previousScreenName = "";

    public static final String FIREBASE_ANALYTICS_TAG = "-- Firebase Analytics --";
    /**
     * Tracked string values longer than this are cut to their first 100 characters.
     */
    private static final int FIREBASE_VALUE_LENGTH_LIMIT = 100;
    private static FirebaseAnalytics firebaseAnalyticsTracker;

    /**
     * Gets firebase analytics tracker singleton instance.
     *
     * @return FirebaseAnalytics
     */
    public static FirebaseAnalytics tracker() {

        // Lazy and unsynchronized; every call after the first reuses the same instance.
        if (firebaseAnalyticsTracker == null)
            firebaseAnalyticsTracker = FirebaseAnalytics.getInstance(CmsApp.instance());
        return firebaseAnalyticsTracker;
    }

    /**
     * Tracks event for analytics.
     *
     * @param eventName  the event name
     * @param parameters the parameters
     */
    public static void trackEvent(@NonNull String eventName, @Nullable Bundle parameters) {

        // Any exception, including one from the tracker itself, is printed and swallowed so
        // tracking never crashes the caller.
        try {

            FirebaseAnalytics trackerFirebase = tracker();
            App.log().debug(FIREBASE_ANALYTICS_TAG, "trackEvent %s | %s ", eventName, parameters);

            // A null bundle is replaced so trimming and logging always have a Bundle to work on.
            if (parameters == null)
                parameters = new Bundle();

            // Trimming runs before logEvent so the length limit applies to the values actually
            // sent.
            trimUrlParameters(parameters);
            trackerFirebase.logEvent(eventName, parameters);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the screen within the tracker
     *
     * @param screenName new screen for tracking
     */
    public static void setScreenName(@NonNull Activity activity, String screenName) {

        // An empty name is ignored, and so is one equal to the current name, so the same screen is
        // not reported twice in a row.
        if (StringUtils.isEmpty(screenName) || currentScreenName.equals(screenName))
            return;

        currentScreenName = screenName;

        App.log().debug(FIREBASE_ANALYTICS_TAG, "screen name track %s", screenName);
        tracker().setCurrentScreen(activity, screenName, null);
    }

    /**
     * Trims item_url, item_title in tracking parameters to maintain valid analytic values within Firebase
     *
     * @param parameters used to track with firebase.
     */
    private static void trimUrlParameters(Bundle parameters) {

        performTrim(parameters, "item_url");
        performTrim(parameters, "item_title");
        performTrim(parameters, "related_article_url");
        performTrim(parameters, "read_next_article_url");
        performTrim(parameters, "promo_story_url");
    }

    /**
     * Perform trim and keep only maximum length of parameter.
     *
     * @param parameters to be tracked
     * @param name       the key of parameter
     */
    private static void performTrim(Bundle parameters, String name) {

        if (parameters.containsKey(name)) {
            // The cast throws ClassCastException if a non-string is stored under one of these
            // keys; trackEvent catches it.
            String value = (String) parameters.get(name);

            if (StringUtils.isNotEmpty(value)) {

                // A 150-character URL becomes its first 100 characters; shorter values are written
                // back unchanged.
                value = value.length() > FIREBASE_VALUE_LENGTH_LIMIT
                    ? value.substring(0, FIREBASE_VALUE_LENGTH_LIMIT)
                    : value;

                parameters.putString(name, value);
            }
        }
    }

    /**
     * The AnalyticsBuilder class is use to support chainable method, and this prevents null values from being added to firebase.
     */
    public static class AnalyticsBuilder extends BaseBuilder {

        public AnalyticsBuilder() {
        }

        public AnalyticsBuilder(Bundle bundle) {
            super(bundle);
        }

        public AnalyticsBuilder addTrackingParam(String key, String value) {
            // A null string is stored as an empty string, so the key is always present.
            value = value == null ? "" : value;
            bundle.putString(key, value);
            return this;
        }

        public AnalyticsBuilder addTrackingParam(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public AnalyticsBuilder addTrackingParam(String key, long value) {
            bundle.putLong(key, value);
            return this;
        }
        public AnalyticsBuilder addTrackingParam(String key, double value) {
            bundle.putDouble(key, value);
            return this;
        }

        public AnalyticsBuilder addTrackingParam(String key, float value) {
            bundle.putFloat(key, value);
            return this;
        }
    }
}
