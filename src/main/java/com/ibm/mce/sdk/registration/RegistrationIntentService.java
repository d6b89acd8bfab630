package com.ibm.mce.sdk.registration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.QueueAlarmListener;

import java.util.HashMap;
import java.util.Map;

/**
 * this intent service handles default and onDemand registrations
 */
public class RegistrationIntentService extends QueueAlarmListener{

    private static final String TAG = "RegistrationIntentService";

    public static final String REGISTRATION_TYPE = "REGISTRATION_TYPE";

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 "
            + "Copyright Sample Vendor 2015, ${YEAR}.\nUS Government Users Restricted " + "Rights - Use, duplication or "
            + "disclosure\nrestricted by GSA ADP Schedule Contract "
            + "with Sample Vendor.\n\n";

    /**
     * the registration type
     */
    public enum RegistrationType {

        /**
         * send a delivery channel registration
         */
        DELIVERY_CHANNEL_REGISTRATION,

        /**
         * update a delivery channel registration
         */
        DELIVERY_CHANNEL_REGISTRATION_UPDATE,

        /**
         * do register request
         */
        SDK_REGISTRATION,

        /**
         * do register update request
         */
        SDK_REGISTRATION_UPDATE,

        /**
         * timezone update
         */
        TIMEZONE_UPDATE,

        /**
         * zebra registration
         */
        ZEBRA_REGISTRATION
    }

    /**
     * default constructor
     */

    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getName());
    }

    /**
     * add a registration to the queue
     * @param context
     *         the context
     * @param regType
     *         the type of registration to use
     */
    public static void addToQueue(Context context, RegistrationType regType) {
        addToQueue(context, regType, null);
    }

    /**
     * add a registration request to the queue with an extra value
     * @param context
     *         the context
     * @param regType
     *         the type of registration to use
     * @param extra
     *         the extra data to pass to the registration intentService
     */
    public static void addToQueue(Context context, RegistrationType regType, Map<String, String> extra) {
        // SDK_REGISTRATION is the only type queued without a channel id, since it is the step that
        // creates the registration; every other type is dropped here when no channel is known.
        if (!RegistrationType.SDK_REGISTRATION.equals(regType)) {
            RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
            if (details.getChannelId() == null) {
                Logger.d(TAG, "No chanel detected, aborting registration trask " + regType);
                return;
            }
        }

        Logger.d(TAG, "Registration task added with type: " + regType);

        // When a caller supplies its own map, the REGISTRATION_TYPE entry is written into that
        // same map, so the caller's map is changed and any existing type key is overwritten.
        Map<String, String> data = extra;
        if (extra == null) {
            data = new HashMap<String, String>();
        }
        // The type is stored by enum name, and onQueueTrigger matches it back by comparing against
        // name() strings.
        data.put(REGISTRATION_TYPE, regType.name());

        RegistrationQueueManger regQueue = new RegistrationQueueManger(context);
        regQueue.add(new RegistrationIntentService(), data);
    }

    /**
     * Validate the registration details and take an action depending on the intent extra data key <br/>
     * The intent should have an extra data param  REGISTRATION_TYPE (of type enum RegistrationType)
     * <p/>
     * If the intent extra data is not null and has REGISTRATION_TYPE it will do the following: DELIVERY_CHANNEL_REGISTRATION -
     * register the channel
     * DELIVERY_CHANNEL_REGISTRATION_UPDATE - update the channel registration
     * SDK_REGISTRATION - register the sdk
     * @param extra
     *         the extra data supplied in the intent
     *
     */
    @Override
    public QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extra) {

        Logger.d(TAG, "Registration onQueueTrigger was called");
        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        // A registration counts as complete only when both the channel id and the user id are
        // present; every type except SDK_REGISTRATION and ZEBRA_REGISTRATION depends on this.
        boolean hasRegistered = details.getChannelId() != null && details.getUserId() != null;

        if (null != extra) {
            String regType = extra.get(REGISTRATION_TYPE);
            Logger.d(TAG, "Registration queue trigger: type = " + regType);
            // The first two checks call equals on the constant, but the later ones call
            // regType.equals, so a map without REGISTRATION_TYPE gets past the first two and
            // throws a NullPointerException at the third.
            if (RegistrationType.DELIVERY_CHANNEL_REGISTRATION.name().equals(regType)) {
                Logger.d(TAG, "Registration queue trigger: registering with delivery channel...");
                if (hasRegistered) {
                    return new QueuedOperationResult(DeliveryChannel.register(context));
                }else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    // Returning true while unregistered counts the task as handled, so it is not
                    // retried until registration exists.
                    return new QueuedOperationResult(true);
                }
            } else if (RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE.name().equals(regType)) {
                Logger.d(TAG, "Registration queue trigger: updating registration with delivery channel...");
                if (hasRegistered) {
                    // Both delivery channel types do the same call; an update is a fresh register
                    // with the delivery channel.
                    return new QueuedOperationResult(DeliveryChannel.register(context));
                }else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    return new QueuedOperationResult(true);
                }
            } else if (regType.equals(RegistrationType.SDK_REGISTRATION.name())) {
                Logger.d(TAG, "Registration queue trigger: registering the sdk...");
                OperationResult res = RegistrationManager.register(getApplicationContext());
                return new QueuedOperationResult(res.isSuccess(), res.getHttpResponse());
            } else if (regType.equals(RegistrationType.SDK_REGISTRATION_UPDATE.name())) {
                Logger.d(TAG, "Registration queue trigger: sdk registration update...");
                if (hasRegistered) {

                    // The "appKey" entry is optional; when the caller passed no extra map it is
                    // null here.
                    OperationResult res = RegistrationManager.updateRegistration(getApplicationContext(), extra.get("appKey"));
                    return new QueuedOperationResult(res.isSuccess(), res.getHttpResponse());
                }else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    return new QueuedOperationResult(true);
                }
            } else if (regType.equals(RegistrationType.TIMEZONE_UPDATE.name())) {
                Logger.d(TAG, "Registration queue trigger: timezone update...");
                if (hasRegistered) {
                    OperationResult res = RegistrationManager.updateTimezone(getApplicationContext());
                    return new QueuedOperationResult(res.isSuccess(), res.getHttpResponse());
                }else {
                    Logger.d(TAG, "Sdk not registered. Aborting...");
                    return new QueuedOperationResult(true);
                }
            } else if (regType.equals(RegistrationType.ZEBRA_REGISTRATION.name())) {
                Logger.d(TAG, "Registration queue trigger: zebra registration update...");
                OperationResult res = RegistrationManager.verifyZebra(context);
                return new QueuedOperationResult(res.isSuccess(), res.getHttpResponse());
            }

        } else {
            Logger.d(TAG, "Registration wakeful trigger: extra = null, the extra should define a type " + REGISTRATION_TYPE + " = " +
                    RegistrationType.SDK_REGISTRATION.name());
        }
        // if we got here - no operation was executed
        return new QueuedOperationResult(false);
    }

    @Override
    public Class getJobClass(Context context) {
        return RegistrationJob.class;
    }

    @Override
    protected BackOff getBackoff(Context context) {
        return new RegBackOff(context);
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return new RegistrationQueueManger(context);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pi, boolean immediate) {
        // An immediate request fires at the current elapsed time, with no delay.
        long interval = 0;
        if (!immediate) {
            interval = getSchedulingInterval(context);
        }
        // ELAPSED_REALTIME_WAKEUP counts from boot, so changes to the wall clock do not shift the
        // alarm, and the device wakes to run it.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pi);
        Logger.d(TAG, "Registration service was scheduled with interval " + interval);
    }

    private class RegBackOff extends BackOff{

        RegBackOff(Context context) {
            super(context);
        }

        @Override
        public long[] getBackOffTimeInMin() {
            // Retry delays in minutes after successive failures: two one-minute retries, then
            // growing up to 90 minutes, about 3.6 hours in total across the nine steps.
            return new long[] { 1, 1, 2, 5, 10, 20, 30, 60, 90 };
        }

        @Override
        public String getClassName() {
            // This name identifies the backoff and must match RegBackOff in RegistrationJob.
            return "RegBackOff";
        }
    }
}
