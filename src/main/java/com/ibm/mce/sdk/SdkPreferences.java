package com.ibm.mce.sdk;

import android.content.Context;

/**
 * SDK-wide settings: first start, phone home, events and session intervals, service activation.
 */
public class SdkPreferences extends Preferences {

    private static final String APP_OPEN_FIRST_TIME = "appOpenFirstTime";
    private static final String PHONE_HOME_INTERVAL = "phoneHomeInterval";
    private static final String EVENTS_INTERVAL = "eventsInterval";
    private static final String NEXT_SERVICE_ACTIVATION = "nextServiceActivation";
    private static final String SESSION_TRACKING_ENABLED = "sessionTrackingEnabled";
    private static final String SESSION_TRACKING_INTERVAL = "sessionTrackingInterval";
    private static final String SESSION_DURATION = "sessionDuration";
    private static final String SESSION_SERVICE_ACTIVATED = "sessionServiceActivated";
    private static final String SESSION_START = "sessionStart";
    private static final String SESSION_LAST_PAUSE = "sessionLastPause";

    public static boolean isAppOpenFirstTime(Context context) {
        return getBoolean(context, APP_OPEN_FIRST_TIME, true);
    }

    public static void setAppOpenFirstTime(Context context, boolean value) {
        setBoolean(context, APP_OPEN_FIRST_TIME, value);
    }

    /** The phone home interval in hours; 0 means phone home on each app start. */
    public static long getPhoneHomeInterval(Context context) {
        return getLong(context, PHONE_HOME_INTERVAL, 0);
    }

    public static void setPhoneHomeInterval(Context context, long hours) {
        setLong(context, PHONE_HOME_INTERVAL, hours);
    }

    public static long getEventsInterval(Context context) {
        return getLong(context, EVENTS_INTERVAL, 15 * 60 * 1000);
    }

    public static void setEventsInterval(Context context, long millis) {
        setLong(context, EVENTS_INTERVAL, millis);
    }

    public static long getNextServiceActivation(Context context) {
        return getLong(context, NEXT_SERVICE_ACTIVATION, 0);
    }

    public static void setNextServiceActivation(Context context, long time) {
        setLong(context, NEXT_SERVICE_ACTIVATION, time);
    }

    public static boolean isSessionTrackingEnabled(Context context) {
        return getBoolean(context, SESSION_TRACKING_ENABLED, true);
    }

    public static void setSessionTrackingEnabled(Context context, boolean value) {
        setBoolean(context, SESSION_TRACKING_ENABLED, value);
    }

    public static long getSessionTrackingInterval(Context context) {
        return getLong(context, SESSION_TRACKING_INTERVAL, 20 * 60 * 1000);
    }

    public static void setSessionTrackingInterval(Context context, long millis) {
        setLong(context, SESSION_TRACKING_INTERVAL, millis);
    }

    public static long getSessionDuration(Context context) {
        return getLong(context, SESSION_DURATION, 20 * 60 * 1000);
    }

    public static void setSessionDuration(Context context, long millis) {
        setLong(context, SESSION_DURATION, millis);
    }

    public static boolean isSessionServiceEnabled(Context context) {
        return !getBoolean(context, SESSION_SERVICE_ACTIVATED, false);
    }

    public static void setSessionServiceActivated(Context context, boolean value) {
        setBoolean(context, SESSION_SERVICE_ACTIVATED, value);
    }

    public static long getSessionStart(Context context) {
        return getLong(context, SESSION_START, 0);
    }

    public static void setSessionStart(Context context, long time) {
        setLong(context, SESSION_START, time);
    }

    public static long getSessionLastPause(Context context) {
        return getLong(context, SESSION_LAST_PAUSE, 0);
    }

    public static void setSessionLastPause(Context context, long time) {
        setLong(context, SESSION_LAST_PAUSE, time);
    }
}
