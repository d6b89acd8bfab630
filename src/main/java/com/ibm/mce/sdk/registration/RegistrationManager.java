/*
 * Builds the JSON bodies for device registration, registration updates and timezone updates, sends
 * them through HttpHelper, and turns each HTTP result into an OperationResult. Almost all state
 * lives in RegistrationPreferences: the message builders read ids and flags from it, and register
 * and updateRegistration write back the channel id, user id, version markers and flags that later
 * calls depend on. A successful first registration also schedules periodic work and queues
 * follow-up registrations on RegistrationIntentService. updateRegistration falls back to register
 * when no registration id can be obtained.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.Xtify2xPreferences;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.events.EventsAlarmListener;
import com.ibm.mce.sdk.session.SessionTrackingIntentService;
import com.ibm.mce.sdk.util.AttributesUtil;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmScheduler;
import com.ibm.mce.sdk.zebra.ZebraManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper: every member is static and reads or writes persisted preferences through the
 * Context it is given.
 */
class RegistrationManager {
    private static final String CHANNEL_ID = "channelId";
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of Acme\n5725E28, 5725S01, 5725I03\nֲ© Copyright Acme Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Corp.\n\n";
    private static final String TAG = "RegistrationManager";
    private static final String USER_ID = "userId";

    /**
     * Body for the PUT registration update. When the stored channel id or user id is null,
     * org.json's put removes the key, so that field is left out of the payload.
     */
    public static String buildRegistrationUpdateMsg(Context context) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put(CHANNEL_ID, RegistrationPreferences.getChannelId(context));
        jSONObject.put(USER_ID, RegistrationPreferences.getUserId(context));
        jSONObject.put(RegistrationPreferences.PARAM_APPKEY, RegistrationPreferences.getAppKey(context));
        jSONObject.put("installId", RegistrationPreferences.getDeviceId(context));
        // Adds registrationId and isPushEnabled last, so the push state reflects the current
        // delivery-channel id.
        setRegistrationAttributes(context, jSONObject);
        return jSONObject.toString();
    }

    /**
     * Body for the initial POST registration. Device attributes and the install date are computed
     * fresh on every call, so repeated registrations send the current values.
     */
    public static String buildSDKRegistrationMsg(Context context) throws JSONException, PackageManager.NameNotFoundException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("timezoneId", TimeZone.getDefault().getID());
        jSONObject.put("installId", RegistrationPreferences.getDeviceId(context));
        // The server is asked to drop the existing user if either the explicit invalidate flag or
        // the gdpr flag is set. register clears gdpr only after a 200 response.
        jSONObject.put("invalidateExistingUser", RegistrationPreferences.isInvalidateExistingUser(context) || RegistrationPreferences.isGdpr(context));
        jSONObject.put("installDate", Iso8601.toString(new Date()));
        setRegistrationAttributes(context, jSONObject);
        jSONObject.put("attributes", AttributesUtil.createJSONAttributesArray(DeviceAttributes.initAttributes(context)));
        String presentXtify2xId = Xtify2xPreferences.getXid(context);
        String presentXtify2xAppKey = Xtify2xPreferences.getAppKey(context);
        Logger.d(TAG, "Xtify 2.x data: xid = " + presentXtify2xId + ", appKey = " + presentXtify2xAppKey);
        // The upgrade block is added only when both legacy values are present. For example, an xid
        // with a null appKey adds nothing.
        if (!(presentXtify2xId == null || presentXtify2xAppKey == null)) {
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("xid", presentXtify2xId);
            jSONObject2.put("appKey", presentXtify2xAppKey);
            jSONObject.put("upgrade", jSONObject2);
        }
        return jSONObject.toString();
    }

    /**
     * Carries only the device's current default timezone id. The user and channel are identified
     * by the URL.
     */
    public static String buildTimezoneUpdateMsg(Context context) throws JSONException {
        JSONObject createTimezoneUpdateJSONObject = new JSONObject();
        createTimezoneUpdateJSONObject.put("timezoneId", TimeZone.getDefault().getID());
        return createTimezoneUpdateJSONObject.toString();
    }

    /**
     * Returns the channelId from a registration response and stores the response's userId if it
     * differs from the stored one. JSONObject.getString throws when a key is missing. Without
     * userId, the catch returns null before channelId is read. Without channelId, the user id may
     * already have been replaced but null is still returned.
     */
    public static String getChannelIdFromResponse(HttpHelper.Response response, Context context) throws JSONException {
        String str = null;
        try {
            JSONObject jSONObject = new JSONObject(response.getResponseMessage());
            String string = jSONObject.getString("userId");
            if (string != null) {
                Logger.d(TAG, "Found user id in response: " + string);
                String active = RegistrationPreferences.getUserId(context);
                if (!string.equals(active)) {
                    Logger.d(TAG, "Replacing current user id: " + active);
                    RegistrationPreferences.setUserId(context, string);
                }
            } else {
                Logger.d(TAG, "No user id was found in response");
            }
            str = jSONObject.getString("channelId");
            Logger.d(TAG, "Found channel id in response: " + str);
            return str;
        } catch (JSONException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("JSON Exception in reg response: HttpCode:");
            sb.append(response.getHttpResponseCode());
            sb.append(" ,HttpResponseMsg: ");
            sb.append(response.getHttpResponseMessage());
            Logger.e(TAG + sb.toString(), e.getMessage());
            return str;
        }
    }

    /**
     * Records the SDK version that is currently running as the registered one.
     */
    public static void init(Context context) {
        RegistrationPreferences.setRegisteredSdkVer(context, MceSdk.getSdkVerNumber());
    }

    /**
     * True only for HTTP 400 whose body contains the invalid-key phrase at an index above zero.
     */
    private static boolean isInvalidAppkeyResponse(HttpHelper.Response response) {
        return response.getHttpResponseCode() == 400 && response.getResponseMessage().indexOf("Invalid Application Key") > 0;
    }

    /**
     * Performs full SDK registration. Any non-200 response fails, except an invalid-app-key 400,
     * which is reported as success so the caller does not keep retrying. After a 200, the channel
     * id is stored even if null, and the SDK_REGISTERED broadcast is sent before that null check,
     * so listeners are notified even when the result is failure.
     */
    public static OperationResult register(Context context) {
        StringBuilder sb;
        Logger.i(TAG, "Attempt to register sdk.");
        String str = "Error while registering the sdk. Malformed registration URL.";
        Exception e;
        try {
            // Captured before the call so the method can tell a first registration (no prior
            // channel id) from a re-registration.
            String channelId = RegistrationPreferences.getChannelId(context);
            String buildSDKRegistrationMsg = buildSDKRegistrationMsg(context);
            HttpHelper.Response postJson = HttpHelper.postJson(RegistrationPreferences.URL.getRegistrationUrl(context), buildSDKRegistrationMsg);
            if (postJson.getHttpResponseCode() != 200) {
                Logger.e(TAG, "Error Registering the sdk: " + postJson.toString());
                if (postJson != null) {
                    sb = new StringBuilder();
                    sb.append("HTTP CODE=");
                    sb.append(postJson.getHttpResponseCode());
                    sb.append(" ,HTTP Response= ");
                    sb.append(postJson.getHttpResponseMessage());
                    Logger.e(TAG, sb.toString());
                    if (isInvalidAppkeyResponse(postJson)) {
                        Logger.d(TAG, "Invalid Application Key found returning true");
                        return new OperationResult(true, postJson, null);
                    }
                }
                // Other non-200 codes return failure with no response attached.
                return new OperationResult(false, null, null);
            }
            String channelIdFromResponse = getChannelIdFromResponse(postJson, context);
            RegistrationPreferences.setChannelId(context, channelIdFromResponse);
            // After a successful registration the gdpr flag is cleared, so later registration
            // bodies no longer force invalidateExistingUser.
            RegistrationPreferences.setGdpr(context, false);
            RegistrationClientImpl.setRegisteredVersion(context);
            Logger.writeToProfile("registrationData", buildSDKRegistrationMsg);
            DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTERED, null, null);
            if (channelIdFromResponse == null) {
                return new OperationResult(false, postJson, null);
            }
            // Periodic work is scheduled only on a first registration. A re-registration with an
            // existing channel id skips this block but still runs the version and queue steps
            // below.
            if (channelId == null || channelId.length() == 0) {
                Logger.d(TAG, "sdk registered successfully");
                Logger.event(Logger.LogEvent.SDK_REG, "success", buildSDKRegistrationMsg);
                long phoneHomeInterval = SdkPreferences.getPhoneHomeInterval(context);
                Logger.d(TAG, "Phone home frequency on registration: " + phoneHomeInterval);
                // An interval of 0 runs phone home right away. Any other value schedules it with
                // the second flag false. In both cases it is then scheduled again with both flags
                // true.
                if (phoneHomeInterval == 0) {
                    Logger.d(TAG, "Running phone home after registration");
                    PhoneHomeManager.onAppStartup(context);
                } else {
                    new AlarmScheduler(context).schedule(new PhoneHomeIntentService(), true, false);
                }
                new AlarmScheduler(context).schedule(new PhoneHomeIntentService(), true, true);
                new AlarmScheduler(context).schedule(new EventsAlarmListener(), true, true);
                // The session tracking alarm starts only when both session tracking and the
                // session service are enabled. It is then marked activated.
                if (!SdkPreferences.isSessionTrackingEnabled(context) || !SdkPreferences.isSessionServiceEnabled(context)) {
                    Logger.d(TAG, "No session tracking service");
                } else {
                    Logger.d(TAG, "Enabling session tracking service");
                    new AlarmScheduler(context).schedule(new SessionTrackingIntentService(), true, true);
                    SdkPreferences.setSessionServiceActivated(context, true);
                }
            }
            // Stores the current OS level and SDK version so later checks can detect an OS or SDK
            // upgrade since registration.
            RegistrationPreferences.setLastUpdatedOSVer(context, Build.VERSION.SDK_INT);
            RegistrationPreferences.setLastUpdatedSDKVer(context, MceSdk.getSdkVerNumber());
            // verifyZebra is run inline and its result is ignored. A zebra registration is then
            // queued regardless.
            verifyZebra(context);
            RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.ZEBRA_REGISTRATION);
            if (RegistrationPreferences.isDeliveryChannelEnabled(context)) {
                Logger.d(TAG, "Delivery channel is enabled on registration - initializing delivery channel registration");
                RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION);
            }
            return new OperationResult(true, postJson, null);
        } catch (JSONException e1) {
            e = e1;
            str = "Error while registering the sdk";
        } catch (MalformedURLException e2) {
            e = e2;
        } catch (IOException | PackageManager.NameNotFoundException e3) {
            e = e3;
            str = "Error while registering the sdk";
        }
        Logger.e(TAG, str, e);
        return new OperationResult(false, null, null);
    }

    /**
     * If the delivery channel has a non-empty id, it is sent and isPushEnabled is true. Otherwise
     * isPushEnabled is false and the stored old id is sent if it is non-empty. For example,
     * current "" and old "abc" gives registrationId "abc" with isPushEnabled false.
     */
    private static void setRegistrationAttributes(Context context, JSONObject jSONObject) throws JSONException {
        String registrationId = DeliveryChannel.getRegistrationId(context);
        String oldRegistrationId = RegistrationPreferences.getOldRegistrationId(context);
        Logger.d(TAG, "Registration ID on update: " + registrationId + " (old: " + oldRegistrationId + ")");
        boolean z = true;
        if (registrationId == null || registrationId.length() <= 0) {
            z = false;
            if (oldRegistrationId != null && oldRegistrationId.length() > 0) {
                jSONObject.put("registrationId", oldRegistrationId);
            }
        } else {
            jSONObject.put("registrationId", registrationId);
        }
        jSONObject.put("isPushEnabled", z);
    }

    /**
     * str is used as the app key in the update URL, and null means the stored app key. Success
     * requires HTTP 204. A malformed URL, JSON or IO error is logged and returns failure with no
     * response.
     */
    public static OperationResult updateRegistration(Context context, String str) {
        Logger.i(TAG, "Attempt to update sdk registration.");
        String errorMessage = "Error while updating sdk registration. Malformed registration URL.";
        Exception e;
        try {
            // Without a registration id, a forced phone home is tried first to obtain one. If it
            // still has none, the method switches to full registration.
            if (RegistrationPreferences.getRegistrationId(context).length() == 0) {
                Logger.d(TAG, "No registration if found before update. Phoning home first");
                PhoneHomeManager.phoneHome(context, true);
            }
            if (RegistrationPreferences.getRegistrationId(context).length() == 0) {
                Logger.d(TAG, "Phone home did not provide token. Registering sdk");
                return register(context);
            }
            String buildRegistrationUpdateMsg = buildRegistrationUpdateMsg(context);
            HttpHelper.Response sendJson = HttpHelper.sendJson(RegistrationPreferences.URL.getRegistrationUrl(context, str), "PUT", buildRegistrationUpdateMsg);
            if (sendJson.getHttpResponseCode() == 204) {
                Logger.i(TAG, "Registration updated successfully");
                Logger.writeToProfile("updatedRegistrationData", buildRegistrationUpdateMsg);
                // With the delivery channel enabled, the server is marked as having it registered.
                // An update is queued when the delivery channel reports that re-registration is
                // needed.
                if (RegistrationPreferences.isDeliveryChannelEnabled(context)) {
                    RegistrationPreferences.setServerDeliveryChannelRegistered(context, true);
                    RegistrationIntentService.RegistrationType registrationType;
                    if (RegistrationPreferences.getRegistrationId(context).length() == 0) {
                        Logger.d(TAG, "Delivery channel is enabled and no previous registration was detected on registration update - initializing delivery channel registration");
                        registrationType = RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION;
                        RegistrationIntentService.addToQueue(context, registrationType);
                    } else if (DeliveryChannel.isReRegistrationNeeded(context)) {
                        Logger.d(TAG, "Delivery channel is enabled and re-registration need was detected on registration update - initializing delivery channel registration update");
                        registrationType = RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE;
                        RegistrationIntentService.addToQueue(context, registrationType);
                    }
                }
                String active = RegistrationPreferences.getAppKey(context);
                StringBuilder sb2 = new StringBuilder();
                sb2.append("After update comparing appkeys. url: ");
                sb2.append(str);
                sb2.append(", payload: ");
                sb2.append(active);
                Logger.d(TAG, sb2.toString());
                // A non-null URL app key that differs from the stored key clears the old app key
                // and broadcasts SDK_REGISTRATION_CHANGED. A null str never triggers this.
                if (str != null && !str.equals(active)) {
                    Logger.d(TAG, "Clearing old appkey");
                    RegistrationPreferences.setOldAppKey(context, null);
                    DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTRATION_CHANGED, null, null);
                }
                return new OperationResult(true, sendJson, null);
            }
            return new OperationResult(false, sendJson, null);
        } catch (JSONException e1) {
            e = e1;
            errorMessage = "Error while updating sdk registration";
        } catch (MalformedURLException e2) {
            e = e2;
        } catch (IOException e3) {
            e = e3;
            errorMessage = "Error while updating sdk registration";
        }
        Logger.e(TAG, errorMessage, e);
        return new OperationResult(false, null, null);
    }

    /**
     * Sends the timezone as a PUT to the per-user channel URL and treats only HTTP 202 as success.
     * Exceptions are logged and return failure with no response.
     */
    public static OperationResult updateTimezone(Context context) {
        Logger.i(TAG, "Attempt to update sdk registered timezone.");
        String str = "Error while updating sdk registered timezone. Malformed registration URL.";
        Exception e;
        try {
            String timezoneUpdateMsg = buildTimezoneUpdateMsg(context);
            HttpHelper.Response sendJson = HttpHelper.sendJson(RegistrationPreferences.URL.getTimezoneUpdateUrl(context), "PUT", timezoneUpdateMsg);
            if (sendJson.getHttpResponseCode() == 202) {
                return new OperationResult(true, sendJson, null);
            }
            return new OperationResult(false, sendJson, null);
        } catch (JSONException e1) {
            e = e1;
            str = "Error while updating sdk registered timezone";
        } catch (MalformedURLException e2) {
            e = e2;
        } catch (IOException e3) {
            e = e3;
            str = "Error while updating sdk registered timezone";
        }
        Logger.e(TAG, str, e);
        return new OperationResult(false, null, null);
    }

    /**
     * Looks up the client class by name at runtime. If it is present, the result of updating the
     * client id is returned. Any Throwable, including the class not being found, is logged and
     * reported as success, so devices without that library are not treated as failing.
     */
    public static OperationResult verifyZebra(Context context) {
        try {
            Class.forName("com.zebra.mpact.mpactclient.MPactClient");
            return new OperationResult(ZebraManager.updateZebraClientId(context), null, null);
        } catch (Throwable th) {
            Logger.d(TAG, "Zebra not detected", th);
            return new OperationResult(true, null, null);
        }
    }
}
