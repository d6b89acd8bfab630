/*
 * Holds the SDK's client objects, each built once when the class loads and handed out by the
 * static getters, and tracks app sessions from activity resume and pause. The session start, the
 * last pause time and the timeout are read from and written to SdkPreferences through the Context,
 * so the state lasts between calls. A resume, or the timeout alarm through checkSessionTimeout,
 * ends a session once its last pause is older than the timeout. Only a resume then opens a new
 * session. Each session start or end is both broadcast as feedback and queued as an event. Restart
 * and stop disable the SDK's alarms and can clear the stored registration.
 */
package com.ibm.mce.sdk.api;

import android.content.Context;
import android.os.Bundle;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.alarm.AlarmHelper;
import com.ibm.mce.sdk.api.attribute.QueuedAttributesClient;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.event.EventsClient;
import com.ibm.mce.sdk.api.event.QueuedEventsClient;
import com.ibm.mce.sdk.api.notification.NotificationsClient;
import com.ibm.mce.sdk.api.registration.RegistrationClient;
import com.ibm.mce.sdk.attributes.QueuedAttributesClientImpl;
import com.ibm.mce.sdk.events.EventsManager;
import com.ibm.mce.sdk.notification.NotificationsClientImpl;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Entry point to the SDK's clients: registration, notifications, events and attributes. Also
 * tracks app sessions from the activity lifecycle.
 */
public class MceSdk {

    private static final String TAG = "MceSdk";
    private static final String SDK_VERSION = "3.7.1.0";

    /**
     * One background thread, shared with the registration client, so the tasks it receives run one
     * at a time in the order they were submitted.
     */
    private static final Executor LIFECYCLE_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final RegistrationClient REGISTRATION_CLIENT = new RegistrationClientImpl(LIFECYCLE_EXECUTOR);
    private static final NotificationsClient NOTIFICATIONS_CLIENT = new NotificationsClientImpl();
    private static final QueuedAttributesClient QUEUED_ATTRIBUTES_CLIENT = new QueuedAttributesClientImpl();
    /**
     * The two events clients differ only in the flag given to the constructor; getEventsClient
     * picks between them, so every call with the same argument gets the same object.
     */
    private static final EventsClient EVENTS_CLIENT = new EventsManager.EventsClientImpl(false);
    private static final EventsClient EVENTS_CLIENT_ON_CALLER_THREAD = new EventsManager.EventsClientImpl(true);
    private static final QueuedEventsClient QUEUED_EVENTS_CLIENT = new EventsManager.QueuedEventsClientImpl();

    public static String getSdkVerNumber() {
        return SDK_VERSION;
    }

    public static RegistrationClient getRegistrationClient() {
        return REGISTRATION_CLIENT;
    }

    public static NotificationsClient getNotificationsClient() {
        return NOTIFICATIONS_CLIENT;
    }

    public static QueuedAttributesClient getQueuedAttributesClient() {
        return QUEUED_ATTRIBUTES_CLIENT;
    }

    /**
     * @param sendOnCallerThread true to send on the calling thread, false to send on a new thread
     */
    public static EventsClient getEventsClient(boolean sendOnCallerThread) {
        return sendOnCallerThread ? EVENTS_CLIENT_ON_CALLER_THREAD : EVENTS_CLIENT;
    }

    public static QueuedEventsClient getQueuedEventsClient() {
        return QUEUED_EVENTS_CLIENT;
    }

    /**
     * An activity resumed: starts a new session when none is running or the last one timed out.
     */
    public static void handleOnResume(Context context) {
        if (!SdkPreferences.isSessionTrackingEnabled(context)) {
            return;
        }
        long now = System.currentTimeMillis();
        long start = SdkPreferences.getSessionStart(context);
        long lastPause = SdkPreferences.getSessionLastPause(context);
        long timeout = SdkPreferences.getSessionDuration(context);
        // A session ends only if one was started, a pause was recorded since it started, and the
        // time since that pause exceeds the timeout. Example: start 1,000,000 ms, last pause
        // 1,500,000, timeout 1,200,000, now 2,800,000: the gap is 1,300,000, so the session ends
        // with a length of 500 seconds.
        if (start > 0 && lastPause >= start && now - lastPause > timeout) {
            endSession(context, start, lastPause);
            // Zero means no running session, so the block below opens a new one in the same call.
            start = 0;
        }
        if (start <= 0) {
            SdkPreferences.setSessionStart(context, now);
            // Resetting the last pause makes lastPause >= start false until the next pause, so a
            // pause left over from the ended session cannot time out the new one.
            SdkPreferences.setSessionLastPause(context, 0);
            Bundle data = new Bundle();
            data.putLong("com.ibm.mce.sdk.EVENT_TIME", now);
            DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SESSION_START, data, null);
            // Session events carry an empty attribute list and no attribution or mailing id.
            EventsManager.addEvent(context, new Event("session", "sessionStarted", new Date(now),
                    new LinkedList<com.ibm.mce.sdk.api.attribute.Attribute>(), null, null), false);
            Logger.d(TAG, "Session started");
        }
    }

    public static void handleOnPause(Context context) {
        if (!SdkPreferences.isSessionTrackingEnabled(context)) {
            return;
        }
        // Only the pause time is stored here; whether the session has ended is decided later, by
        // the next resume or by the timeout alarm.
        SdkPreferences.setSessionLastPause(context, System.currentTimeMillis());
    }

    private static void endSession(Context context, long start, long end) {
        // Integer division drops the remainder, so 61,999 ms gives 61 seconds. The end is the last
        // pause, so the time spent away before the timeout is not counted.
        long seconds = (end - start) / 1000;
        Bundle data = new Bundle();
        data.putLong("com.ibm.mce.sdk.EVENT_TIME", end);
        data.putLong("com.ibm.mce.sdk.SESSION_LENGTH", seconds);
        DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SESSION_END, data, null);
        LinkedList<com.ibm.mce.sdk.api.attribute.Attribute> attributes = new LinkedList<>();
        attributes.add(new com.ibm.mce.sdk.api.attribute.NumberAttribute("sessionLength", seconds));
        EventsManager.addEvent(context, new Event("session", "sessionEnded", new Date(end), attributes, null, null), false);
        // Only the start is reset; with the start at zero, neither a resume nor the alarm can end
        // this session a second time.
        SdkPreferences.setSessionStart(context, 0);
        Logger.d(TAG, "Session ended after " + seconds + " seconds");
    }

    /** Ends a timed-out session; called by the session tracking alarm. */
    public static void checkSessionTimeout(Context context) {
        long start = SdkPreferences.getSessionStart(context);
        long lastPause = SdkPreferences.getSessionLastPause(context);
        // Same test as in handleOnResume, but no new session is opened here; the next resume does
        // that.
        if (start > 0 && lastPause >= start
                && System.currentTimeMillis() - lastPause > SdkPreferences.getSessionDuration(context)) {
            endSession(context, start, lastPause);
        }
    }

    /** Called by reflection from PhoneHomeManager when the server no longer knows the channel. */
    private static void restart(Context context) {
        Logger.d(TAG, "Restarting the SDK");
        // Stopping with clearRegistration true removes the stored channel and user ids before
        // MceApplication.restart is called.
        stopSdk(context, true);
        MceApplication.restart(context);
    }

    /** Called by reflection from PhoneHomeManager when the user was deleted on the server. */
    private static void stopSdk(Context context, boolean clearRegistration) {
        Logger.d(TAG, "Stopping the SDK, clear registration: " + clearRegistration);
        // Alarms are disabled whether or not the registration is cleared.
        AlarmHelper.disableSdkAlarms(context);
        if (clearRegistration) {
            Preferences.setString(context, "channelId", null);
            Preferences.setString(context, "userId", null);
            SdkPreferences.setAppOpenFirstTime(context, true);
        }
    }
}
