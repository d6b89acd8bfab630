package com.ibm.mce.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Abstract alarm listener that works with the WakefulIntentService to trigger work for the
 * listener from an Alarm. This facility ensures the phone is woken even if in an extreme sleep
 * state.
 *
 */
public abstract class WakefulAlarmListener extends WakefulIntentService implements AlarmListener {
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of Example Vendor\n" + "5725E28, 5725S01, 5725I03\n"
            + "\u05b2\u00a9" + " Copyright Example Vendor 2015, ${YEAR}.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    /**
     * Constructor
     *
     * @param name
     *            The name of the listener
     */
    public WakefulAlarmListener(final String name) {
        super(name);
    }

    @Override
    public void onTrigger(final Context context, final Map<String, String> data) {
    	// Routes the trigger through the wakeful path, which tries a job first and falls back to
    	// this class as a service.
    	WakefulIntentService.sendWakefulWork(context, getClass(), data);
	}

    @Override
	protected void doWakefulWork(final Intent intent, final Map<String, String> data) {
		// The application context is passed rather than the service itself, so subclasses may
		// override getApplicationContext to supply one.
		onWakefulTrigger(getApplicationContext(), data);
	}

    /**
     * @param context
     *            the context
     * @param data
     *            the intent extras
     */
	public abstract void onWakefulTrigger(Context context, Map<String, String> data);

    @Override
    public abstract long getMaxAge(Context arg0);

    @Override
    public abstract void scheduleAlarms(Context arg0, AlarmManager arg1, PendingIntent arg2, boolean arg3);
}
