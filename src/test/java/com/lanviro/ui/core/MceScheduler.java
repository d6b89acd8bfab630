package com.lanviro.ui.core;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ibm.mce.sdk.job.MceJobService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part of the IBM MCE SDK's background work, which Robolectric only records: the
 * SDK's alarms to its receivers fire when due, and the one-off jobs that it gives JobScheduler for
 * MceJobService run. The start command and the tests call it while they let the app work.
 */
public final class MceScheduler {

    private MceScheduler() {
    }

    /** Fires the SDK's due alarms and starts its scheduled one-off jobs (they finish on their own threads). */
    public static void runDue(Context context) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms with no PendingIntent, such as listener alarms, carry no intent and are
            // skipped.
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            // Only alarms aimed at an SDK class fire, once their trigger time is at or before the
            // elapsed-realtime clock.
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().startsWith("com.ibm.mce.sdk.")
                    && alarm.triggerAtTime <= SystemClock.elapsedRealtime()) {
                alarms.fireAlarm(alarm);
            }
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Periodic jobs stay pending. A one-off job is cancelled before it starts, so the next
            // call does not start it again.
            if (!job.isPeriodic() && MceJobService.class.getName().equals(job.getService().getClassName())) {
                scheduler.cancel(job.getId());
                startJob(job);
            }
        }
    }

    /** Starts the job's service as JobScheduler does. */
    private static void startJob(JobInfo job) {
        // JobParameters has no public constructor. This argument list must match the hidden
        // constructor of the Android level the tests run on.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(android.os.IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(android.os.PersistableBundle.class, job.getExtras()),
                ClassParameter.from(android.os.Bundle.class, null),
                ClassParameter.from(android.content.ClipData.class, null), ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(android.net.Uri[].class, null),
                ClassParameter.from(String[].class, null), ClassParameter.from(android.net.Network.class, null));
        MceJobService service = Robolectric.buildService(MceJobService.class).create().get();
        // Returns once the job is started; the work finishes on the service's own threads.
        service.onStartJob(params);
    }
}
