package com.ibm.mce.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Map;

/**
 * Work the SDK runs from an alarm (AlarmScheduler / AlarmReceiver).
 */
public interface AlarmListener {

    /**
     * When immediate is true, the first run is due at once instead of after one interval.
     */
    void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean immediate);

    /**
     * data holds the string extras that come with the alarm.
     */
    void onTrigger(Context context, Map<String, String> data);

    long getMaxAge(Context context);

    /** The MceSdkJob class that runs this work on API 21+, or null to use the service. */
    Class getJobClass(Context context);
}
