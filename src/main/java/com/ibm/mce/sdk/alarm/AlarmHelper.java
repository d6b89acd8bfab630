package com.ibm.mce.sdk.alarm;

import android.content.Context;

import com.ibm.mce.sdk.attributes.AttributesQueueConsumer;
import com.ibm.mce.sdk.events.EventsAlarmListener;
import com.ibm.mce.sdk.location.LocationEventsIntentService;
import com.ibm.mce.sdk.location.LocationSyncAlarmListener;
import com.ibm.mce.sdk.registration.PhoneHomeIntentService;
import com.ibm.mce.sdk.registration.RegistrationIntentService;
import com.ibm.mce.sdk.session.SessionTrackingIntentService;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmListener;
import com.ibm.mce.sdk.wi.AlarmScheduler;

/**
 * Cancels all of the SDK's alarms (when it is stopped or its queues fail beyond repair).
 */
public class AlarmHelper {

    private static final String TAG = "AlarmHelper";

    public static void disableSdkAlarms(Context context) {
        Logger.d(TAG, "Disabling SDK alarms");
        AlarmListener[] listeners = {
                new RegistrationIntentService(), new PhoneHomeIntentService(), new EventsAlarmListener(),
                new AttributesQueueConsumer(), new SessionTrackingIntentService(),
                new LocationSyncAlarmListener(), new LocationEventsIntentService()
        };
        AlarmScheduler scheduler = new AlarmScheduler(context);
        for (AlarmListener listener : listeners) {
            try {
                scheduler.cancel(context, listener);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to cancel " + listener.getClass().getName(), e);
            }
        }
        AlarmScheduler.clear(context);
    }
}
