/*
 * Reconciles the registration state stored on the device with what the server reports at the
 * phone-home URL. onAppStartup runs phoneHome on a new thread, but only when a channel id exists
 * and the stored phone-home interval is zero. phoneHome fetches the server JSON and takes one of
 * several paths. It can restart or stop the SDK for server states "unknown", "deleted" or
 * "unregistered". Otherwise it syncs the device token, phone-home interval and alarm, and the user
 * and channel ids into RegistrationPreferences and SdkPreferences. restartSdk and stopSdk reach
 * non-public MceSdk methods through reflection.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.plugin.inbox.InboxMessagesClient;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmScheduler;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneHomeManager {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    private static final String TAG = "PhoneHomeManager";

    private static final String USER_ID = "userId";
    private static final String CHANNEL_ID = "channelId";
    /**
     * JSON key for the server's phone-home interval, in hours; zero means no periodic alarm.
     */
    public static final String PHONE_FREQUENCY_IN_HOURS = "phoneHomeFrequencyHours";

    /**
     * Looks up MceSdk's declared static restart(Context) and makes it accessible before invoking
     * it, since it is not public. Any lookup or invocation failure is logged and swallowed, so
     * callers keep running.
     */
    protected static void restartSdk(Context context) {
        try {
            // restarting the SDK
            Method m = MceSdk.class.getDeclaredMethod("restart", Context.class);
            m.setAccessible(true);
            m.invoke(null, context);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to restart sdk", e);
        }
    }

    /**
     * Works like restartSdk, but calls MceSdk's declared static stopSdk(Context, boolean) with
     * true as the boolean argument.
     */
    protected static void stopSdk(Context context) {
        try {
            // stopping the SDK
            Method m = MceSdk.class.getDeclaredMethod("stopSdk", Context.class, boolean.class);
            m.setAccessible(true);
            m.invoke(null, context, true);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to stop sdk", e);
        }
    }

    /**
     * Does nothing beyond logging when the SDK has no channel id, because there is no registration
     * to reconcile yet.
     */
    public static void onAppStartup(final Context context) {
        String channelId = MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId();
        String message = "";
        Logger.d(TAG, "Phone home on startup - channel id: " + channelId);
        if (channelId != null) {
            final long phoneHomeFrequency = SdkPreferences.getPhoneHomeInterval(context);
            message = "Phone home frequency on startup: " + phoneHomeFrequency;
            Logger.d(TAG, message);
            // A zero interval means no alarm drives phone home, so startup does it once instead.
            if (phoneHomeFrequency == 0) {
                // The HTTP request in phoneHome runs on this separate thread rather than the
                // caller's.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "Activating phone home on app startup");
                        phoneHome(context);
                    };
                };
                t.start();
            } else {
                message = "Phone home frequency: " + phoneHomeFrequency;
                Logger.d(TAG, message);
            }
        } else {
            message = "SDK not registered yet. No phone home";
            Logger.d(TAG, message);
        }
    }

    /**
     * Passes false for isAppKeyUpdate, so this overload proceeds only while no old app key is
     * stored.
     */
    public static boolean phoneHome(Context context) {
        return phoneHome(context, false);
    }

    /**
     * Returns true when it acted on a server state (restart, stop) or found both user and channel
     * ids. It returns false for a skipped call, a non-200 reply or any caught exception.
     */
    public static boolean phoneHome(Context context, boolean isAppKeyUpdate) {
        Logger.i(TAG, "Attempt to phone home.");
        boolean isDetailUpdated = false;
        // A stored old app key means an app key update is pending, so only a call flagged as that
        // update may phone home then.
        if (isAppKeyUpdate || RegistrationPreferences.getOldAppKey(context) == null) {
            try {
                HttpHelper.Response response = HttpHelper.get(RegistrationPreferences.URL.getPhoneHomeUrl(context));
                if(response.getHttpResponseCode() == 200) {
                    JSONObject json = new JSONObject(response.getResponseMessage());
                    // Defaults to 0 when the key is absent, which later cancels the phone-home
                    // alarm.
                    long intervalInHours = json.optLong(PHONE_FREQUENCY_IN_HOURS, 0);

                    // check GDPR tags
                    String registrationState = json.optString("registrationState");
                    String serverDeviceToken = json.optString("deviceToken");
                    String userState = json.optString("userState");
                    String channelState = json.optString("channelState");

                    String deviceToken = RegistrationPreferences.getRegistrationId(context);
                    boolean isSdkTokenRegistered = RegistrationPreferences.isServerDeliveryChannelRegistered(context);

                    Logger.d(TAG, "Server registration state: " + registrationState);
                    Logger.d(TAG, "Server device token: " + deviceToken);
                    Logger.d(TAG, "Server user state: " + userState);
                    Logger.d(TAG, "SDK token: " + isSdkTokenRegistered);

                    Logger.d(TAG, "SDK token was registered: " + isSdkTokenRegistered);

                    // Adopts the server token only when the SDK holds none locally.
                    if(deviceToken.length() == 0 && serverDeviceToken != null){
                        Logger.d(TAG, "Updating device token from " + deviceToken + " to " + serverDeviceToken);
                        RegistrationPreferences.setRegistrationId(context, serverDeviceToken);
                    }

                    // This check runs before the user and registration state checks, so an unknown
                    // channel restarts the SDK and skips every later sync step.
                    if("unknown".equals(channelState)){
                        Logger.d(TAG, "Channel state is unknown...");
                        PhoneHomeManager.restartSdk(context);
                        return true;
                    }

                    if("deleted".equals(userState)){
                        Logger.d(TAG, "User is deleted...");
                        // Records the GDPR flag before choosing between restarting and stopping,
                        // so both paths see it set.
                        RegistrationPreferences.setGdpr(context, true);
                        if(RegistrationPreferences.isAutoReinitialize(context)) {
                            //should reinitialize the sdk
                            PhoneHomeManager.restartSdk(context);
                        } else {
                            //should stop the sdk
                            PhoneHomeManager.stopSdk(context);
                            //remember that the sdk was just stopped by the sdk
                            RegistrationPreferences.setSdkStopped(context, true);
                        }

                        return true;
                    } else if ("unregistered".equals(registrationState)) {
                        // Restarts only if the SDK still holds a token. With an empty token,
                        // execution falls through to the interval and id sync below.
                        if (deviceToken != null && deviceToken.length() > 0) {
                            Logger.d(TAG, "Device is unregistered on server and registered in SDK data. Restarting SDK...");
                            PhoneHomeManager.restartSdk(context);
                            return true;
                        }
                    } else if (isSdkTokenRegistered) {
                        // Stores the server's token for a delivery channel that the SDK has
                        // already registered. A mismatch with the local token queues a
                        // delivery-channel registration update instead of changing the token here.
                        RegistrationPreferences.setServerRegistrationId(context, serverDeviceToken);
                        if (!deviceToken.equals(serverDeviceToken)) {
                            Logger.d(TAG, "Unmatched registration token. SDK: " + deviceToken + ", server: "
                                    + serverDeviceToken);
                            Logger.d(TAG, "Updating delivery channel registration...");
                            RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE);
                        }
                    }

                    // Alarm changes happen only when the interval differs from the stored one. For
                    // example, with a stored 24 and a server value of 0, the interval becomes 0,
                    // the alarm is cancelled, and later startups phone home once through
                    // onAppStartup.
                    if(intervalInHours != SdkPreferences.getPhoneHomeInterval(context)) {
                        SdkPreferences.setPhoneHomeInterval(context, intervalInHours);
                        if (intervalInHours==0) {
                            new AlarmScheduler(context).cancel(context, new PhoneHomeIntentService());
                        } else {
                            new AlarmScheduler(context).schedule(new PhoneHomeIntentService(), true, false);
                        }
                    }

                    // getString throws JSONException when the key is absent, which is caught below
                    // and makes the method return false.
                    String userId = json.getString(USER_ID);
                    if(userId != null) {
                        Logger.d(TAG, "Found user id in response: " + userId);
                        String currentUserId = RegistrationPreferences.getUserId(context);

                        // isDetailUpdated becomes true if either the user id or the channel id
                        // differs from the stored value.
                        if (!userId.equals(currentUserId)) {
                            isDetailUpdated = true;
                            Logger.d(TAG, "Replacing current user id: " + currentUserId);
                            RegistrationPreferences.setUserId(context, userId);
                        }

                        String channelId = json.getString(CHANNEL_ID);
                        Logger.d(TAG, "Found channel id in response: " + channelId);
                        if(channelId != null) {
                            String currentChannelId = RegistrationPreferences.getChannelId(context);
                            if (!channelId.equals(currentChannelId)) {
                                isDetailUpdated = true;
                                Logger.d(TAG, "Replacing current channel id: " + currentChannelId);
                                RegistrationPreferences.setChannelId(context, channelId);
                            }
                            // On any id change, registration listeners get a broadcast, the
                            // MCE_CAN_SYNC_OVERRIDE flag is set, and inbox messages reload. The
                            // method returns true either way.
                            if (isDetailUpdated) {

                                DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTRATION_CHANGED, null, null);
                                Preferences.setBoolean(context, "MCE_CAN_SYNC_OVERRIDE", true);
                                InboxMessagesClient.loadInboxMessages(context, null);
                            }
                            return true;
                        } else {
                            Logger.d(TAG, "No channel id was found in response");
                        }
                    } else {
                        Logger.d(TAG, "No user id was found in response");
                    }
                } else {
                    Logger.e(TAG, "Error phoning home: " + response.toString());
                    if(response != null){
                        Logger.e(TAG, "HTTP CODE=" + response.getHttpResponseCode() + " ,HTTP Response= " + response.getHttpResponseMessage());
                    }
                }
            } catch (JSONException e){
                Logger.e(TAG, "Error while phoning home", e);
            } catch (MalformedURLException e) {
                Logger.e(TAG, "Error while phoning home. Malformed registration URL.", e);
            } catch (IOException e) {
                Logger.e(TAG, "Error while phoning home", e);
            }
        } else {
            Logger.d(TAG, "SDK appkey is being updated. Aborting phone home");
        }
        return false;
    }
}
