/*
 * Stores notification settings as named values through the Preferences base class helpers; each
 * getter supplies a default when nothing has been saved. Notifications and the SDK default
 * notification are on by default, and grouping by attribution is off. The channel id defaults to
 * null, and the icon defaults to the system's default app icon. Custom layouts are kept per name
 * as JSON strings under a prefixed key and converted by NotificationsUtility.CustomLayout.
 * Conversion failures are logged rather than thrown.
 */
package com.ibm.mce.sdk.notification;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationPreferences extends Preferences {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    private static final String TAG = "NotificationPreferences";

    /**
     * Layout keys are this prefix plus the layout name; for example, "promo" is stored under
     * "customNotifLayout.promo".
     */
    private static final String CUSTOM_NOTIF_LAYOUT_PREFIX = "customNotifLayout.";

    private static final String ENABLE_NOTIF = "ENABLE_NOTIF";

    private static final String ENABLE_SDK_DEF_NOTIF = "ENABLE_SDK_DEF_NOTIF";

    private static final String GROUP_BY_ATTRIBUTION = "GROUP_BY_ATTRIBUTION";

    private static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";

    private static final String NOTIF_ICON = "NOTIF_ICON";

    @Deprecated
    static int getNotifIcon(Context context) {
        // Falls back to android.R.drawable.sym_def_app_icon when no icon was saved.
        return getInt(context, NOTIF_ICON, android.R.drawable.sym_def_app_icon);
    }

    @Deprecated
    static void setNotifIcon(int icon, Context context) {
        setInt(context, NOTIF_ICON, icon);
    }

    static String getNotificationChannelId(Context context) {
        // Returns null when no channel id was ever saved.
        return getString(context, NOTIFICATION_CHANNEL_ID, null);
    }

    static void setNotificationChannelId(Context context, String notificationChannelId) {
        setString(context, NOTIFICATION_CHANNEL_ID, notificationChannelId);
    }

    static boolean isDefaultNotificationEnabled(Context context) {
        // Defaults to true when never set.
        return getBoolean(context, ENABLE_SDK_DEF_NOTIF, true);
    }

    static void enableDefaultNotification(Context context, boolean enableDefaultNotification) {
        setBoolean(context, ENABLE_SDK_DEF_NOTIF, enableDefaultNotification);
    }

    static boolean isGroupByAttribution(Context context) {
        // Defaults to false when never set.
        return getBoolean(context, GROUP_BY_ATTRIBUTION, false);
    }

    static void enableGroupByAttribution(Context context, boolean enableGroupByAttribution) {
        setBoolean(context, GROUP_BY_ATTRIBUTION, enableGroupByAttribution);
    }

    static void enableNotification(Context context, boolean enableNotification) {
        setBoolean(context, ENABLE_NOTIF, enableNotification);
    }

    static boolean isNotificationEnabled(Context context) {
        // Defaults to true when never set.
        return getBoolean(context, ENABLE_NOTIF, true);
    }

    /**
     * Returns null both when no layout is saved under the name and when the saved JSON cannot be
     * parsed or converted, so callers cannot tell the two apart.
     */
    static NotificationsUtility.CustomLayout getCustomNotificationLayout(Context context, String name) {
        try {
            String customLayoutJSON = getString(context, CUSTOM_NOTIF_LAYOUT_PREFIX + name, null);
            if (customLayoutJSON == null) {
                return null;
            } else {
                return NotificationsUtility.CustomLayout.fromJSON(new JSONObject(customLayoutJSON));
            }
        } catch (JSONException ex) {
            Logger.e(TAG, "Failed to re-create custom layout " + name, ex);
            return null;
        }
    }

    /**
     * customLayout must be non-null. If toJSON throws, nothing is written and any layout already
     * saved under that name stays in place.
     */
    static void setCustomNotificationLayout(Context context, String name, NotificationsUtility.CustomLayout customLayout) {
        try {
            setString(context, CUSTOM_NOTIF_LAYOUT_PREFIX + name, customLayout.toJSON().toString());
        } catch (JSONException ex) {
            Logger.e(TAG, "Failed to create custom layout " + name, ex);
        }
    }

}
