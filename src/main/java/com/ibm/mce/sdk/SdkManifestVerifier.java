package com.ibm.mce.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ibm.mce.sdk.util.Logger;

/**
 * Checks that the app's manifest registers the SDK's services and receivers and logs each one
 * that is missing.
 */
public class SdkManifestVerifier {

    private static final String TAG = "SdkManifestVerifier";

    private static final String[] SERVICES = {
            "com.ibm.mce.sdk.registration.RegistrationIntentService",
            "com.ibm.mce.sdk.registration.PhoneHomeIntentService",
            "com.ibm.mce.sdk.events.EventsAlarmListener",
            "com.ibm.mce.sdk.attributes.AttributesQueueConsumer",
            "com.ibm.mce.sdk.job.MceJobService"
    };

    private static final String[] RECEIVERS = {
            "com.ibm.mce.sdk.wi.AlarmReceiver",
            "com.ibm.mce.sdk.notification.NotifActionReceiver"
    };

    public static boolean verifyManifest(Context context) {
        boolean valid = true;
        PackageManager pm = context.getPackageManager();
        for (String service : SERVICES) {
            try {
                pm.getServiceInfo(new ComponentName(context, service), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w(TAG, "Service " + service + " is not declared in the manifest");
                valid = false;
            }
        }
        for (String receiver : RECEIVERS) {
            try {
                pm.getReceiverInfo(new ComponentName(context, receiver), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w(TAG, "Receiver " + receiver + " is not declared in the manifest");
                valid = false;
            }
        }
        return valid;
    }
}
