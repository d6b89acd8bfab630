package com.ibm.mce.sdk.registration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.WakefulAlarmListener;

import java.util.Date;
import java.util.Map;

/**
 * Wakeful intent service that handles phone home intents.
 */
public class PhoneHomeIntentService extends WakefulAlarmListener
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	/** Basic logging tag. */
	private static final String TAG = "PhoneHomeIntentService";

	/**
	 * Creates an instance of {@link PhoneHomeIntentService}.
	 */
	public PhoneHomeIntentService()
	{
		super(PhoneHomeIntentService.class.getName());
	}

	@Override
	public Class getJobClass(Context context)
	{
		return PhoneHomeJob.class;
	}

	/** @see com.ibm.mce.sdk.wi.WakefulAlarmListener#getMaxAge(android.content.Context) */
	@Override
	public long getMaxAge(Context context)
	{
		// The stored interval is in hours here too, so this is three intervals in
		// milliseconds: 24 gives 259200000 ms. Zero or less gives zero.
		long interval = SdkPreferences.getPhoneHomeInterval(context) * 3 * 60 * 60 * 1000;

		return interval > 0 ? interval
				: 0;
	}

	/** @see com.ibm.mce.sdk.wi.WakefulAlarmListener#onWakefulTrigger(android.content.Context, java.util.Map) */
	@Override
	public void onWakefulTrigger(Context context, Map<String, String> params)
	{
		Logger.d(TAG, "Phone Home wakeful trigger was called");
		PhoneHomeManager.phoneHome(getApplicationContext());
	}

	/** @see com.ibm.mce.sdk.wi.WakefulAlarmListener#scheduleAlarms(android.content.Context, android.app.AlarmManager, android.app.PendingIntent, boolean) */
	@Override
	public void scheduleAlarms(Context context, AlarmManager am, PendingIntent alarmPendingIntent,
			boolean startImmediately)
	{
		long phoneHomeInterval = SdkPreferences.getPhoneHomeInterval(context);

		// The interval is stored in hours: 24 gives 86400000 ms.
		long intervalMillis = phoneHomeInterval * 60 * 60 * 1000;
		// Used only in the log message; the alarm below uses the same offset on the
		// elapsed-realtime clock.
		long firstAlarmStart = System.currentTimeMillis() + (startImmediately ? 0
				: intervalMillis);

		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + (startImmediately ? 0 : intervalMillis),
				intervalMillis, alarmPendingIntent);

		Logger.d(TAG, "Phone Home service was scheduled with interval " + intervalMillis + " first call will begin at "
				+ Iso8601.toPrintableString(new Date(firstAlarmStart)));
	}

}
