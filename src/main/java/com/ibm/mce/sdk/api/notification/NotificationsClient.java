/*
 * Turns notifications and the SDK's default notifications on or off for a context, and returns the
 * preference object. It also registers a custom layout by its resource ids, with one id for each
 * action view.
 */
package com.ibm.mce.sdk.api.notification;

import android.content.Context;

public interface NotificationsClient {

    NotificationsPreference getNotificationsPreference();

    boolean isNotificationEnabled(Context context);

    boolean isDefaultNotificationsEnabled(Context context);

    void disableNotification(Context context);

    void enableNotification(Context context);

    void enableDefaultNotification(Context context, boolean enable);

    void setCustomNotificationLayout(Context context, String layoutName, int layoutId, int textViewId,
                                     int imageViewId, int... actionsViewId);
}
