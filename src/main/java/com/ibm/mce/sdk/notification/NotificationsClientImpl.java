/*
 * Implements the notification client API by handing each call to NotificationPreferences,
 * NotificationsUtility or the shared preference object. The two methods that turn notifications on
 * or off do their work on a newly started thread, so they return before the setting is stored and
 * before the outcome is logged. Turning default notifications on or off, by contrast, is written
 * on the caller's thread. Setting a custom layout first inflates the layout once to check the
 * given view ids, and only then passes them on to be stored.
 */
package com.ibm.mce.sdk.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.notification.NotificationsClient;
import com.ibm.mce.sdk.api.notification.NotificationsPreference;
import com.ibm.mce.sdk.util.Logger;

public class NotificationsClientImpl implements NotificationsClient {
    private static final String TAG = "NotificationsClient";
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5725E28" +
                                            ", 5725S01, 5725I03\n\u05b2\u00a9 Copyright Acme Software 2015, ${YEAR}.\nUS" +
                                            " Government Users Restricted Rights - Use, duplication or disclosure\n" +
                                            "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";
    /**
     * Static, so every client instance returns this same object; it keeps its values in
     * Preferences rather than in fields, so sharing it carries no per-client state.
     */
    private static final NotificationsPreference NOTIFICATION_PREFERENCES = new NotificationsPreferenceImpl();

    public NotificationsClientImpl() {
    }

    /*
     * Returns the shared notification preferences.
     */
    @Override
    public NotificationsPreference getNotificationsPreference() {
        return NOTIFICATION_PREFERENCES;
    }

    /*
     * Returns whether the device is currently enabled to receive MCE
     * notifications.
     */
    @Override
    public boolean isNotificationEnabled(Context context) {
        return NotificationPreferences.isNotificationEnabled(context);
    }

    /**
     * Returns whether default notifications for this device is enabled. Default
     * notification is added to the original push notification for convenient
     * notification display.
     */
    @Override
    public boolean isDefaultNotificationsEnabled(Context context) {
        return NotificationPreferences.isDefaultNotificationEnabled(context);
    }

    /*
     * Allows the app to disable notification display on the device.
     */
    @Override
    public void disableNotification(final Context context) {
        Logger.d(TAG, "SDK disable notifications was called");
        // The write runs after this method returns, so a call to isNotificationEnabled made
        // straight after may still report the old value.
        Thread troubleshootingThread = new Thread(new Runnable() {
            public void run() {
                // disable notifications
                NotificationPreferences.enableNotification(context, false);
                Logger.d(TAG, "Notifications are disabled");
            }
        });
        troubleshootingThread.start();
    }

    /*
     * Allows the app to enable notification after using the disable method.
     */
    @Override
    public void enableNotification(final Context context) {
        Logger.d(TAG, "SDK enable notifications was called");
        Thread troubleshootingThread = new Thread(new Runnable() {
            public void run() {
                // Enabling goes ahead only when the registration details carry a channel id and
                // notifications are currently off. On failure the enabled state is read again to
                // choose the message, so if both conditions fail the log reports "already enabled"
                // rather than missing registration.
                String debugMsg;
                // check if SDK has server registration info and was not already enabled
                if (MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() != null
                        && !isNotificationEnabled(context)) {
                    NotificationPreferences.enableNotification(context, true);
                    debugMsg = "Notifications are enabled";
                } else {
                    if (isNotificationEnabled(context)) {
                        debugMsg = "Notifications enabling failed - notifications are already enabled";
                    } else {
                        debugMsg = "Notifications enabling failed - server registration was not performed";
                    }
                }
                Logger.d(TAG, debugMsg);
            }
        });
        troubleshootingThread.start();
    }

    /**
     * Allows the app to enable or disable default notification display on the device
     * immediately. Default notification is added to the original push notification
     * for convenient notification display.
     */
    @Override
    public void enableDefaultNotification(Context context, boolean enable) {
        // Unlike enable and disable, this runs on the calling thread, so the value is written
        // before the method returns.
        NotificationPreferences.enableDefaultNotification(context, enable);
        Logger.d(TAG, "Default notifications enabled was set to " + enable);
    }

    /**
     * Validates the ids against one inflation of layoutId before storing them. Any failure,
     * whether a validation IllegalArgumentException or an inflation error, is logged and rethrown
     * as a RuntimeException with the cause attached.
     */
    @Override
    public void setCustomNotificationLayout(Context context, String layoutName, int layoutId, int textViewId, int imageViewId, int... actionsViewId) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutId, null);

            if (view == null) {
                throw new IllegalArgumentException("Layout was not found");
            }

            // Zero means no text view, so the check is skipped; a non-zero id that is not in the
            // layout also fails, because a null result is not a TextView.
            if (textViewId != 0) {
                if (!(view.findViewById(textViewId) instanceof TextView)) {
                    throw new IllegalArgumentException("textViewId view is not a text view");
                }
            }
            if (imageViewId != 0) {
                if (!(view.findViewById(imageViewId) instanceof ImageView)) {
                    throw new IllegalArgumentException("imageViewId view is not an image view");
                }
            }
            // Stays null when actionsViewId is null or empty; otherwise entry i is true when
            // action view i is a TextView. For example, ids {a, b} where a is a TextView and b an
            // ImageView give {true, false}.
            boolean[] actionViewsType = null;
            if (actionsViewId != null && actionsViewId.length > 0) {
                boolean[] ACTION_VIEWS = new boolean[actionsViewId.length];
                for (int i = 0; i < actionsViewId.length; i++) {
                    View actionView = view.findViewById(actionsViewId[i]);

                    // Unlike the text and image ids, a zero or unknown action id is not skipped;
                    // it fails and names the index of the entry.
                    if (actionView == null) {
                        throw new IllegalArgumentException("Could not find action view #" + i);
                    }
                    ACTION_VIEWS[i] = actionView instanceof TextView;
                }

                actionViewsType = ACTION_VIEWS;
            }
            NotificationsUtility.setCustomLayout(context, layoutName, layoutId, textViewId, imageViewId, actionsViewId, actionViewsType);
        } catch(Exception e) {
            String logMessage = "Failed to create custom layout " + layoutName;
            Logger.e(TAG, logMessage);
            throw new RuntimeException(logMessage, e);
        }
    }
}
