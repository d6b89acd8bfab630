/*
 * Runs queued registration tasks through a job rather than an alarm. getListener pairs it with
 * RegistrationIntentService, getQueueManger and getBackoff supply the registration queue and the
 * retry schedule, and onQueueTrigger reads the REGISTRATION_TYPE entry that
 * RegistrationIntentService.addToQueue writes into each task's data map, then dispatches to
 * DeliveryChannel or RegistrationManager. The dispatch repeats the listener's own onQueueTrigger,
 * except that it passes the given context instead of an application context.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.QueueAlarmListener;
import com.ibm.mce.sdk.wi.QueueAlarmListener.QueuedOperationResult;
import com.ibm.mce.sdk.wi.QueueJob;

import java.util.Map;

/**
 * this job service handles default and onDemand registrations
 */
public class RegistrationJob extends QueueJob {
    private static final String TAG = "RegistrationJob";

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 "
            + "Copyright Sample Vendor 2018, ${YEAR}.\nUS Government Users Restricted " + "Rights - Use, duplication or "
            + "disclosure\nrestricted by GSA ADP Schedule Contract "
            + "with Sample Vendor.\n\n";

    /**
     * Supplies the alarm-based listener paired with this job; each call builds a new
     * RegistrationIntentService instance.
     */
    @Override
    protected QueueAlarmListener getListener() {
        return new RegistrationIntentService();
    }

    @Override
    protected BackOff getBackoff(Context context) {
        return new RegBackOff(context);
    }

    /**
     * Each call returns a new RegistrationQueueManger over the given context, the same queue type
     * that addToQueue writes to.
     */
    @Override
    public QueueManger getQueueManger(Context context) {
        return new RegistrationQueueManger(context);
    }

    /**
     * The SDK counts as registered only when both channel id and user id are set. When a branch
     * needs that state and it is missing, the task returns true even though nothing was sent. A
     * null extra, or a type that matches no branch, falls through to the final false result.
     */
    @Override
    public QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extra) {

        Logger.d(TAG, "Registration onQueueTrigger was called");
        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        boolean hasRegistered = details.getChannelId() != null && details.getUserId() != null;

        if (null != extra) {
            String regType = extra.get(RegistrationIntentService.REGISTRATION_TYPE);
            Logger.d(TAG, "Registration queue trigger: type = " + regType);
            // The constant's equals is called here, so a missing type (null) fails this test and
            // the next without throwing.
            if (RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION.name().equals(regType)) {
                Logger.d(TAG, "Registration queue trigger: registering with delivery channel...");
                if (hasRegistered) {
                    return new QueuedOperationResult(DeliveryChannel.register(context));
                } else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    return new QueuedOperationResult(true);
                }
            } else if (RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE.name().equals(regType)) {
                Logger.d(TAG, "Registration queue trigger: updating registration with delivery channel...");
                if (hasRegistered) {
                    // An update is sent through the same DeliveryChannel.register call as a first
                    // channel registration.
                    return new QueuedOperationResult(DeliveryChannel.register(context));
                } else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    return new QueuedOperationResult(true);
                }
            } else if (regType.equals(RegistrationIntentService.RegistrationType.SDK_REGISTRATION.name())) {
                Logger.d(TAG, "Registration queue trigger: registering the sdk...");
                // Only SDK_REGISTRATION and ZEBRA_REGISTRATION run without checking hasRegistered,
                // so they also run before a channel or user id exists.
                OperationResult res = RegistrationManager.register(context);
                return new QueuedOperationResult(res.isSuccess(), res.getHttpResponse());
            } else if (regType.equals(RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE.name())) {
                Logger.d(TAG, "Registration queue trigger: sdk registration update...");
                if (hasRegistered) {

                    // The app key is read from the task data as given to addToQueue; it is null if
                    // the caller put no "appKey" entry.
                    OperationResult res = RegistrationManager.updateRegistration(context, extra.get("appKey"));
                    return new QueuedOperationResult(res.isSuccess(), res.getHttpResponse());
                } else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    return new QueuedOperationResult(true);
                }
            } else if (regType.equals(RegistrationIntentService.RegistrationType.TIMEZONE_UPDATE.name())) {
                Logger.d(TAG, "Registration queue trigger: timezone update...");
                if (hasRegistered) {
                    OperationResult res = RegistrationManager.updateTimezone(context);
                    return new QueuedOperationResult(res.isSuccess(), res.getHttpResponse());
                } else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    return new QueuedOperationResult(true);
                }
            } else if (regType.equals(RegistrationIntentService.RegistrationType.ZEBRA_REGISTRATION.name())) {
                Logger.d(TAG, "Registration queue trigger: zebra registration update...");
                OperationResult res = RegistrationManager.verifyZebra(context);
                return new QueuedOperationResult(res.isSuccess(), res.getHttpResponse());
            }

        } else {
            Logger.d(TAG, "Registration wakeful trigger: extra = null, the extra should define a type " + RegistrationIntentService.REGISTRATION_TYPE + " = " +
                    RegistrationIntentService.RegistrationType.SDK_REGISTRATION.name());
        }
        // if we got here - no operation was executed
        return new QueuedOperationResult(false);
    }

    /**
     * Gives the job its retry schedule, with the same delays as the listener's own RegBackOff.
     */
    private class RegBackOff extends BackOff {

        RegBackOff(Context context) {
            super(context);
        }

        @Override
        public long[] getBackOffTimeInMin() {
            // Nine delays in minutes: 1, 1, 2, 5, 10, 20, 30, 60, 90, which sum to 219 minutes if
            // every step is taken once.
            return new long[]{1, 1, 2, 5, 10, 20, 30, 60, 90};
        }

        @Override
        public String getClassName() {
            // Returns the same name as RegistrationIntentService's RegBackOff.
            return "RegBackOff";
        }
    }
}
