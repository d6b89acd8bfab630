/*
 * Drives the batched send of stored events. As a wakeful alarm listener, it schedules an inexact
 * repeating alarm and calls EventsManager.sendQueuedEvents on each trigger. EventsJob makes the
 * same call when run from MceJobService.
 */
package com.ibm.mce.sdk.events;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.SystemClock;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkJob;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.WakefulAlarmListener;

import java.util.Map;

/**
 * Sends the stored events every events interval.
 */
public class EventsAlarmListener extends WakefulAlarmListener {

    private static final String TAG = "EventsAlarmListener";

    public EventsAlarmListener() {
        super(EventsAlarmListener.class.getName());
    }

    @Override
    public void onWakefulTrigger(Context context, Map<String, String> data) {
        Logger.d(TAG, "Sending stored events");
        EventsManager.sendQueuedEvents(context);
    }

    @Override
    public long getMaxAge(Context context) {
        // Three events intervals; with an interval of 60000, the max age is 180000.
        return SdkPreferences.getEventsInterval(context) * 3;
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent,
                               boolean immediate) {
        long interval = SdkPreferences.getEventsInterval(context);
        // Repeats every events interval; immediate puts the first trigger now, otherwise one
        // interval from now. Inexact repeating lets the system batch the wakeups.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + (immediate ? 0 : interval), interval, pendingIntent);
    }

    @Override
    public Class getJobClass(Context context) {
        return EventsJob.class;
    }

    /** Sends the stored events from MceJobService. */
    @TargetApi(21)
    public static class EventsJob implements MceSdkJob<Object> {

        @Override
        public boolean isThreaded() {
            return true;
        }

        @Override
        public void startJob(Context context, MceJobService service, Object payload, JobParameters params) {
            EventsManager.sendQueuedEvents(context);
            // The job ends after the send returns, whether or not it succeeded; unsent events stay
            // stored for the next run.
            service.jobFinished(params, false);
        }

        @Override
        public void endJob(MceJobService service, Object payload) {
        }
    }
}
