/*
 * Persists the registration state (app key, channel, user and registration ids, version markers
 * and feature flags) as typed preference entries through the Preferences base class, and builds
 * the server URLs for registration, phone home and timezone updates. RegistrationManager reads
 * these values to build request bodies and writes back what the server returns. Getters supply
 * defaults when nothing is stored, and callers rely on those defaults: "" for ids that are checked
 * by length, null where absence must be detectable. setRegistrationId keeps the previous id as the
 * old one, and that old id is the fallback in registration bodies.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.util.Logger;

/**
 * Stateless accessors. Each value is stored under the key in the matching constant, apart from
 * channelId, userId and gdpr, which pass the literal string.
 */
class RegistrationPreferences extends Preferences {
    private static final String APPLICATION_VERSION_NUMBER = "applicationVersionNumber";
    private static final String APP_KEY = "APP_KEY";
    private static final String AUTO_REINITIALIZE = "autoReinitialize";
    private static final String CHANNEL_ID = "channelId";
    private static final String DELIVERY_CHANNEL_ENABLED = "deliveryChannelEnabled";
    private static final String DELIVERY_CHANNEL_IMPL = "deliveryChannelImpl";
    static final String DEVICE_ATTRIBUTE_APPLICATION_VERSION = "applicationVersion";
    static final String DEVICE_ATTRIBUTE_CARRIER = "carrier";
    static final String DEVICE_ATTRIBUTE_DEVICE_MODEL = "deviceModel";
    static final String DEVICE_ATTRIBUTE_LOCALE = "locale";
    static final String DEVICE_ATTRIBUTE_OS_VERSION = "osVersion";
    static final String DEVICE_ATTRIBUTE_SDK_VERSION = "sdkVersion";
    private static final String GDPR = "gdpr";
    private static final String INVALIDATE_EXISTING_USER = "invalidateExistingUser";
    private static final String LAST_UPDATED_OS_VER = "lastUpdatedOSVer";
    private static final String LAST_UPDATED_SDK_VER = "lastUpdatedSDKVer";
    private static String OLD_APP_KEY = "oldAppKey";
    private static final String OLD_REGISTRATION_ID = "OLD_REGISTRATION_ID";
    static final String PARAM_APPKEY = "appKey";
    private static final String REGISTERATION_ID = "REGISTERATION_ID";
    private static final String REGISTERED_SDK_VER = "registeredSdkVer";
    private static final String REGISTERED_VERSION = "registeredVersion";
    private static final String SDK_STOPPED = "sdkStopped";
    private static final String SENDER_ID = "SENDER_ID";
    private static final String SERVER_DELIVERY_CHANNEL_REGISTERED = "SERVER_DELIVERY_CHANNEL_REGISTERED";
    private static final String SERVER_REGISTRATION_ID = "SERVER_REGISTRATION_ID";
    private static final String TAG = "RegistrationPreferences";
    private static final String USER_ID = "userId";
    /**
     * Single shared URL builder used by RegistrationManager for every registration-related
     * endpoint.
     */
    static final RegistrationUrl URL = new RegistrationUrl();

    /**
     * Every URL starts with the base URL, then the API segment "3.0", then endpoint-specific path
     * segments joined by buildURL.
     */
    static class RegistrationUrl extends MceServerUrl {
        public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5725E28, 5725S01, 5725I03\nֲ© Copyright Acme Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Corp.\n\n";
        static final String GCM_PART = "gcm";
        static final String PHONE_HOME_PART = "admin";
        static final String REGISTRATION_PART = "registration";
        static final String TIMEZONEID_PART = "timezoneId";

        RegistrationUrl() {
        }

        final String getPhoneHomeUrl(Context context) {
            return getPhoneHomeUrl(getBaseUrl(), context);
        }

        /**
         * Reads the app key, user id and channel id from the registration client, not directly
         * from these preferences. The URL ends with the admin segment.
         */
        final String getPhoneHomeUrl(String str, Context context) {
            RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);
            return buildURL(str, "3.0", "apps", MceSdk.getRegistrationClient().getAppKey(context), "users", registrationDetails.getUserId(), "channels", registrationDetails.getChannelId(), PHONE_HOME_PART);
        }

        final String getRegistrationUrl(Context context) {
            return getRegistrationUrl(getBaseUrl(), context);
        }

        final String getRegistrationUrl(Context context, String str) {
            return getRegistrationUrl(getBaseUrl(), context, str);
        }

        final String getRegistrationUrl(String str, Context context) {
            return getRegistrationUrl(str, context, null);
        }

        /**
         * Registration path is base/3.0/registration/gcm/<key>. An explicit key in str2 replaces
         * the stored app key, which lets an update target a different key.
         */
        final String getRegistrationUrl(String str, Context context, String str2) {
            return buildURL(str, "3.0", REGISTRATION_PART, GCM_PART,
                    str2 == null ? RegistrationPreferences.getAppKey(context) : str2);
        }

        final String getTimezoneUpdateUrl(Context context) {
            return getTimezoneUpdateUrl(getBaseUrl(), context);
        }

        /**
         * Uses the stored app key, user id and channel id, so it needs a completed registration.
         * Without one, null segments are passed to buildURL.
         */
        final String getTimezoneUpdateUrl(String str, Context context) {
            return buildURL(str, "3.0", "apps", RegistrationPreferences.getAppKey(context), "users", RegistrationPreferences.getUserId(context), "channels", RegistrationPreferences.getChannelId(context), "timezoneId");
        }
    }

    RegistrationPreferences() {
    }

    static String getAppKey(Context context) {
        return getString(context, APP_KEY, "");
    }

    /**
     * Integer.MIN_VALUE marks a version number that was never stored.
     */
    static int getApplicationVersionNumber(Context context) {
        return getInt(context, APPLICATION_VERSION_NUMBER, Integer.MIN_VALUE);
    }

    static String getChannelId(Context context) {
        return getString(context, "channelId", null);
    }

    static String getDeliveryChannelImpl(Context context) {
        return getString(context, DELIVERY_CHANNEL_IMPL, null);
    }

    /**
     * Reads the Android secure settings ANDROID_ID. It is not stored here, and is sent as
     * installId.
     */
    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Defaults to the running OS level, so an unset value reads as unchanged since registration.
     * The SDK version getter below follows the same rule.
     */
    static int getLastUpdatedOSVer(Context context) {
        return getInt(context, LAST_UPDATED_OS_VER, Build.VERSION.SDK_INT);
    }

    static String getLastUpdatedSDKVer(Context context) {
        return getString(context, LAST_UPDATED_SDK_VER, MceSdk.getSdkVerNumber());
    }

    static String getOldAppKey(Context context) {
        return getString(context, OLD_APP_KEY, null);
    }

    /**
     * Defaults to "", so callers can test with length() and skip the null check.
     */
    static String getOldRegistrationId(Context context) {
        return getString(context, OLD_REGISTRATION_ID, "");
    }

    static String getRegisteredSdkVer(Context context) {
        return getString(context, REGISTERED_SDK_VER, null);
    }

    /**
     * -1 means no registered version has been stored yet.
     */
    static int getRegisteredVersion(Context context) {
        return getInt(context, REGISTERED_VERSION, -1);
    }

    /**
     * Defaults to "". updateRegistration relies on length() == 0 to detect a missing id.
     */
    static String getRegistrationId(Context context) {
        return getString(context, REGISTERATION_ID, "");
    }

    static String getSenderId(Context context) {
        return getString(context, SENDER_ID, "");
    }

    static String getServerRegistrationId(Context context) {
        return getString(context, SERVER_REGISTRATION_ID, "");
    }

    static String getUserId(Context context) {
        return getString(context, "userId", null);
    }

    /**
     * Defaults to true when never set.
     */
    static boolean isAutoReinitialize(Context context) {
        return getBoolean(context, AUTO_REINITIALIZE, true);
    }

    static boolean isDeliveryChannelEnabled(Context context) {
        return getBoolean(context, DELIVERY_CHANNEL_ENABLED, false);
    }

    static boolean isGdpr(Context context) {
        return getBoolean(context, "gdpr", false);
    }

    static boolean isInvalidateExistingUser(Context context) {
        return getBoolean(context, INVALIDATE_EXISTING_USER, false);
    }

    static boolean isSdkStopped(Context context) {
        return getBoolean(context, SDK_STOPPED, false);
    }

    static boolean isServerDeliveryChannelRegistered(Context context) {
        return getBoolean(context, SERVER_DELIVERY_CHANNEL_REGISTERED, false);
    }

    static void setAppKey(Context context, String str) {
        setString(context, APP_KEY, str);
    }

    static void setApplicationVersionNumber(Context context, int i) {
        setInt(context, APPLICATION_VERSION_NUMBER, i);
    }

    static void setAutoReinitialize(Context context, boolean z) {
        setBoolean(context, AUTO_REINITIALIZE, z);
    }

    /**
     * Also written to the profile log, as are the user id and server registration id setters.
     */
    static void setChannelId(Context context, String str) {
        setString(context, "channelId", str);
        Logger.writeToProfile("channelId", str);
    }

    static void setDeliveryChannelEnabled(Context context, boolean z) {
        setBoolean(context, DELIVERY_CHANNEL_ENABLED, z);
    }

    static void setDeliveryChannelImpl(Context context, String str) {
        setString(context, DELIVERY_CHANNEL_IMPL, str);
    }

    static void setGdpr(Context context, boolean z) {
        setBoolean(context, "gdpr", z);
    }

    static void setInvalidateExistingUser(Context context, boolean z) {
        setBoolean(context, INVALIDATE_EXISTING_USER, z);
    }

    static void setLastUpdatedOSVer(Context context, int i) {
        setInt(context, LAST_UPDATED_OS_VER, i);
    }

    static void setLastUpdatedSDKVer(Context context, String str) {
        setString(context, LAST_UPDATED_SDK_VER, str);
    }

    static void setOldAppKey(Context context, String str) {
        setString(context, OLD_APP_KEY, str);
    }

    static void setRegisteredSdkVer(Context context, String str) {
        setString(context, REGISTERED_SDK_VER, str);
    }

    static void setRegisteredVersion(Context context, int i) {
        setInt(context, REGISTERED_VERSION, i);
    }

    /**
     * Writes only on a real change: a new non-null value that differs from the stored one, or null
     * while a non-empty id is stored. Storing null when "" is stored does nothing, and so does
     * writing the same id again.
     */
    static void setRegistrationId(Context context, String str) {
        String registrationId = getRegistrationId(context);
        if ((str != null && !registrationId.equals(str)) || (str == null && registrationId.length() != 0)) {
            setString(context, REGISTERATION_ID, str);
            // The replaced id becomes the old id. For example, stored "A" then set "B" leaves
            // registration id "B" and old id "A", which setRegistrationAttributes sends when the
            // current id is empty.
            setString(context, OLD_REGISTRATION_ID, registrationId);
            Logger.writeToProfile("registrationId", str);
            Logger.writeToProfile("previousRegistrationId", registrationId);
            StringBuilder sb = new StringBuilder();
            sb.append("Setting registration id to ");
            sb.append(str);
            sb.append(" (old registration id: ");
            sb.append(registrationId);
            sb.append(")");
            Logger.d(TAG, sb.toString());
        }
    }

    static void setSdkStopped(Context context, boolean z) {
        setBoolean(context, SDK_STOPPED, z);
    }

    static void setSenderId(Context context, String str) {
        setString(context, SENDER_ID, str);
    }

    static void setServerDeliveryChannelRegistered(Context context, boolean z) {
        setBoolean(context, SERVER_DELIVERY_CHANNEL_REGISTERED, z);
    }

    static void setServerRegistrationId(Context context, String str) {
        setString(context, SERVER_REGISTRATION_ID, str);
        Logger.writeToProfile("serverRegistrationId", str);
    }

    static void setUserId(Context context, String str) {
        setString(context, "userId", str);
        Logger.writeToProfile("userId", str);
    }
}
