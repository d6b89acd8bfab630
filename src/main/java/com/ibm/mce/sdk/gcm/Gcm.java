/*
 * Stores the GCM registration token in Preferences together with the app version code that was
 * current when it was saved. getRegistrationId returns an empty string once that stored version no
 * longer matches. register asks GoogleCloudMessaging for a token for the registration client's
 * sender id. It saves the token and version, then passes the token to DeliveryChannel.
 */
package com.ibm.mce.sdk.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

/**
 * The GCM registration token: obtained from GoogleCloudMessaging for the configured sender id and
 * kept with the app version it was issued for (a new app version needs a new token).
 */
public class Gcm {

    private static final String TAG = "Gcm";
    private static final String GCM_REGISTRATION_ID = "gcmRegistrationId";
    private static final String GCM_APP_VERSION = "gcmAppVersion";

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 when the package info cannot be found, and getRegistrationId then
            // compares the stored version against 0.
            return 0;
        }
    }

    public static String getRegistrationId(Context context) {
        String registrationId = Preferences.getString(context, GCM_REGISTRATION_ID, "");
        if (registrationId.length() == 0) {
            return "";
        }
        // Integer.MIN_VALUE is the default, so a token saved without a version never matches any
        // version code returned by getAppVersion and reads as empty.
        if (Preferences.getInt(context, GCM_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
            Logger.d(TAG, "App version changed, GCM registration id is no longer valid");
            return "";
        }
        return registrationId;
    }

    public static boolean register(Context context) {
        String senderId = MceSdk.getRegistrationClient().getSenderId(context);
        try {
            // GoogleCloudMessaging.register blocks until the server answers; any exception it
            // throws is logged below and reported as false.
            String registrationId = GoogleCloudMessaging.getInstance(context).register(senderId);
            if (registrationId == null || registrationId.length() == 0) {
                return false;
            }
            // The token and version are saved before DeliveryChannel is told, so getRegistrationId
            // already returns this token while the event is handled.
            Preferences.setString(context, GCM_REGISTRATION_ID, registrationId);
            Preferences.setInt(context, GCM_APP_VERSION, getAppVersion(context));
            DeliveryChannel.handleOnRegisterationEvent(context, registrationId, false);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "GCM registration failed for sender " + senderId, e);
            return false;
        }
    }
}
