/*
 * Connects the SDK's registration flow to Firebase Cloud Messaging, reporting "FCM" as the channel
 * type and treating the Firebase instance token as the registration id. The init step checks the
 * app key, then stores the app key and sender id through the shared registration client. Later
 * calls compare the live token with the stored registration id to decide on re-registration, and
 * hand the token to DeliveryChannel when registering. The methods keep no state of their own;
 * everything persistent goes through the registration client returned by MceSdk.
 */
package com.ibm.mce.sdk.fcm;

import android.content.Context;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.registration.DeliveryChannelImpl;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.util.Logger;

@SuppressWarnings({"WeakerAccess"})
public class FcmDeliveryChannel extends DeliveryChannelImpl {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "\u05b2\u00a9 Copyright IBM Corp. 2017, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    private static final String TAG = "FcmDeliveryChannel";

    @Override
    public String getAppKey(MceSdkConfiguration config) {

        return config.getAppKey();
    }

    @Override
    public String getChannelType() {

        return "FCM";
    }

    @Override
    public String getRegistrationIdInternal(final Context context) {

        // getToken can return null when Firebase has not issued a token yet; the null is turned
        // into an empty string, so callers of this method always get a non-null value.
        String regId = FirebaseInstanceId.getInstance().getToken();

        Logger.d(TAG, "FCM Token found: " + regId);

        if(regId==null){
            regId = "";
        }

        return regId;
    }


    @Override
    public boolean handleUpdatedConfig(MceSdkConfiguration mceConfig, Context context) {

        RegistrationClientImpl registrationClient = (RegistrationClientImpl) MceSdk.getRegistrationClient();

        String savedSenderId = registrationClient.getSenderId(context);
        String newSenderId = mceConfig.getSenderId();

        // Returns true only when the stored sender id changes, and stores the new one first. For
        // example, saved "A" and new "B" stores "B" and returns true. Saved "A" and new null also
        // stores null and returns true, because "A".equals(null) is false. Saved null and new null
        // returns false.
        if (savedSenderId != null) {
            if (!savedSenderId.equals(newSenderId)) {
                registrationClient.setSenderId(context, newSenderId);
                return true;
            }
        } else if (newSenderId != null) {
            registrationClient.setSenderId(context, newSenderId);
            return true;
        }

        return false;
    }

    @Override
    public void initializeChannel(Context context, MceSdkConfiguration config) {

        RegistrationClientImpl registrationClient= (RegistrationClientImpl) MceSdk.getRegistrationClient();


        //Something is wrong if we do not have a valid key.
        if (config.getAppKey() == null ) {
            Logger.e(TAG, "FCM app key is not available");
            throw new IllegalArgumentException("Init Process: Couldn't determine FCM AppKey. Verify that you have a correct MceConfig.json");
        }

        // The SDK version is recorded before the API-level test, so it is saved even on devices
        // where the keys are not.
        registrationClient.setRegisteredSdkVer(context, MceSdk.getSdkVerNumber());

        // Below FROYO the app key and sender id are not stored; the method only logs a warning and
        // returns normally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

            registrationClient.setAppKey(context, config.getAppKey());
            registrationClient.setSenderId(context, config.getSenderId());

            Logger.d(TAG, "Initialized FCM properties");

        } else {
            Logger.w(TAG, "Android version" + Build.VERSION.SDK_INT + " is not supported.");
        }
    }

    @Override
    public boolean isEnabledInMCEProperties(MceSdkConfiguration mceConfig) {

        Logger.d(TAG, "Is FCM enabled: " + mceConfig.getMessagingService() + " , " + (mceConfig.getMessagingService() == MceSdkConfiguration.MessagingService.fcm));

        return (mceConfig.getMessagingService() == MceSdkConfiguration.MessagingService.fcm);
    }

    @Override
    public boolean isReRegistrationNeeded(Context context) {

        RegistrationClientImpl registrationClient = (RegistrationClientImpl) MceSdk.getRegistrationClient();
        boolean reRegister = false;
        String reg_id = FirebaseInstanceId.getInstance().getToken();

        Logger.d(TAG, "FCM Token is: " + reg_id);

        // With no usable token, re-registration is needed only if an id was stored earlier. With a
        // token, any mismatch triggers it, including a stored id of null: token "x" with stored
        // null gives true.
        if (reg_id == null || reg_id.length() == 0) {

            if (registrationClient.getStoredRegistrationId(context) != null) {
                reRegister = true;
            }

        } else {

            Logger.d(TAG, "Re-Registration test: " + reg_id + " (" + registrationClient.getStoredRegistrationId(context) + ")");

            if (!reg_id.equals(registrationClient.getStoredRegistrationId(context))) {
                reRegister = true;

                Logger.d(TAG, "Re-registration is needed");
            }
        }

        return reRegister;
    }

    @Override
    public boolean reRegister(Context context) {
        boolean isRegistered = false;
        String regId = FirebaseInstanceId.getInstance().getToken();

        // An empty-string token passes this check, is forwarded and counts as registered; only a
        // null token returns false. The false argument is passed the same way in register.
        if (regId != null) {
            DeliveryChannel.handleOnRegisterationEvent(context, regId, false);
            isRegistered = true;
        }

        return isRegistered;
    }

    @Override
    public boolean register(Context context) {

        boolean isRegistered = false;
        String regId = FirebaseInstanceId.getInstance().getToken();

        if (regId != null) {
            DeliveryChannel.handleOnRegisterationEvent(context, regId, false);
            isRegistered = true;
        }

        return isRegistered;

    }

}
