/*
 * Runs the session timeout check from a repeating alarm. scheduleAlarms sets that alarm on the
 * elapsed-realtime clock with wake-up, repeating at the configured session tracking interval, and
 * each trigger hands the context to MceSdk.checkSessionTimeout.
 */
package com.ibm.mce.sdk.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.wi.WakefulAlarmListener;

import java.util.Map;

/**
 * Ends a session that timed out while the app was in the background.
 */
public class SessionTrackingIntentService extends WakefulAlarmListener {

    public SessionTrackingIntentService() {
        super(SessionTrackingIntentService.class.getName());
    }

    @Override
    public void onWakefulTrigger(Context context, Map<String, String> data) {
        MceSdk.checkSessionTimeout(context);
    }

    @Override
    public long getMaxAge(Context context) {
        // Three tracking intervals: an interval of 300000 gives 900000, in the same unit.
        return SdkPreferences.getSessionTrackingInterval(context) * 3;
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent,
                               boolean immediate) {
        long interval = SdkPreferences.getSessionTrackingInterval(context);
        // Inexact repeating lets the system batch the alarm. With immediate the first trigger is
        // due now, otherwise one interval from now.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + (immediate ? 0 : interval), interval, pendingIntent);
    }

    @Override
    public Class getJobClass(Context context) {
        // No job class is named for this work.
        return null;
    }
}
