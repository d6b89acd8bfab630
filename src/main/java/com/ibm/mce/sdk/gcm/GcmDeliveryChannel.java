/*
 * Adapts the SDK's registration flow to Google Cloud Messaging, reporting "GCM" as the channel
 * type and getting registration ids from the Gcm helper. Initialisation requires both an app key
 * and a sender id, and stores them through the shared registration client. Registration and
 * re-registration both go to Gcm.register with the application context. The sender-id comparison
 * and version handling match the FCM channel.
 */
package com.ibm.mce.sdk.gcm;

import android.content.Context;
import android.os.Build;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.registration.DeliveryChannelImpl;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.util.Logger;

@SuppressWarnings({"WeakerAccess"})
public class GcmDeliveryChannel extends DeliveryChannelImpl {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "\u05b2\u00a9 Copyright IBM Corp. 2015, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    private static final String TAG = "GcmDeliveryChannel";

    @Override
    public String getAppKey(MceSdkConfiguration config) {

        return config.getAppKey();
    }

    @Override
    public String getChannelType() {

        return "GCM";
    }

    @Override
    public String getRegistrationIdInternal(final Context context) {

        return Gcm.getRegistrationId(context);
    }


    @Override
    public boolean handleUpdatedConfig(MceSdkConfiguration mceConfig, Context context) {

        RegistrationClientImpl registrationClient = (RegistrationClientImpl) MceSdk.getRegistrationClient();

        String savedSenderId = registrationClient.getSenderId(context);
        String newSenderId = mceConfig.getSenderId();

        // Stores the new sender id and returns true whenever it differs from the saved one. Saved
        // "A" and new "B" returns true. Saved null and new null returns false.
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

        //Something is wrong if we do not have a valid key and id.
        if (config.getAppKey() == null || config.getSenderId() == null) {
            Logger.e(TAG, "GCM app key or project number is not available");
            throw new IllegalArgumentException("Init Process: Couldn't determine GCM AppKey or GCM ProjectNum. Verify that you have a correct MceConfig.json");
        }

        // The SDK version is stored even when the API level is too low for the keys to be saved.
        registrationClient.setRegisteredSdkVer(context, MceSdk.getSdkVerNumber());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

            registrationClient.setAppKey(context, config.getAppKey());
            registrationClient.setSenderId(context, config.getSenderId());

            Logger.d(TAG, "Initialized GCM properties");

        } else {
            Logger.w(TAG, "Android version" + Build.VERSION.SDK_INT + " is not supported.");
        }
    }

    @Override
    public boolean isEnabledInMCEProperties(MceSdkConfiguration mceConfig) {
        
        return (mceConfig.getMessagingService() == MceSdkConfiguration.MessagingService.gcm);
    }

    @Override
    public boolean isReRegistrationNeeded(Context context) {

        RegistrationClientImpl registrationClient = (RegistrationClientImpl) MceSdk.getRegistrationClient();
        String reg_id = Gcm.getRegistrationId(context);
        boolean reRegister = false;

        // Re-registration is needed only when Gcm reports no id but one was stored before. A
        // non-empty id that differs from the stored one does not trigger it.
        if (reg_id == null || reg_id.length() == 0) {
            if (registrationClient.getStoredRegistrationId(context) != null) {
                reRegister = true;
            }

        }

        return reRegister;

    }

    @Override
    public boolean reRegister(Context context) {
        
        Logger.d(TAG, "Re-registering GCM");

        // Re-registering is the same operation as a first registration.
        return register(context.getApplicationContext());
    }

    @Override
    public boolean register(Context context) {

        Logger.d(TAG, "Registering GCM");

        return Gcm.register(context.getApplicationContext());
    }

}
