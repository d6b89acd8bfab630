/*
 * Schedules alarms for AlarmListener implementations and keeps a registry of them so they can be
 * re-armed later. schedule reads the listener's last-alarm time from the shared preferences file
 * named by NAME. It arms only when no time is recorded, override is set, or more than the
 * listener's max age has passed. When it arms, it records the listener and extras through
 * persistListener, builds a broadcast PendingIntent aimed at AlarmReceiver, lets the listener set
 * the alarms, and stamps the current time. cancel undoes both the alarm and the registry entry.
 * ensureAlive walks the registry from getListners, recreates each listener by class name and
 * schedules it again.
 */
package com.ibm.mce.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ibm.mce.sdk.util.Logger;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractAlarmScheduler {
	
	private static final String TAG = "AbstractAlarmScheduler";
	
	private final Context context;
	/**
	 * Log tag supplied by the subclass and used for most messages here.
	 */
	private final String tag;
	
	/**
	 * Serves as the shared preferences file name for last-alarm times and, in MceSdkWakeLock, as
	 * the wake lock tag.
	 */
	static final String NAME = "com.ibm.mce.WakefulIntentService";
	/**
	 * Used as a key suffix: the full key is the listener class name, an underscore, then this,
	 * e.g. "com.example.Sync_lastAlarm".
	 */
	static final String LAST_ALARM = "lastAlarm";
	/**
	 * Intent extra holding the alarm extras serialized as a JSON object string; BaseAlarmReceiver
	 * parses it back into a map.
	 */
	static final String ALARM_EXTRA = "alarmExtra";
	
	/** @exclude */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	/**
	 * Intent extra holding the listener's fully qualified class name, which BaseAlarmReceiver uses
	 * to instantiate the listener by reflection.
	 */
	static final String LISTENER_NAME = "listenerName";
	
	AbstractAlarmScheduler(Context context, String tag) {
		this.context = context;
		this.tag = tag;
	}
	
	/**
	 * Must store the listener under its class name together with its extras (which may be null),
	 * so getListners can return them to ensureAlive.
	 */
	protected abstract void persistListener(String listenerName, Map<String, String> alarmExtra);
	
	/**
	 * The request code is the hash of the listener class name, so each listener class gets its own
	 * PendingIntent slot. FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of
	 * creating a second.
	 */
	private PendingIntent getPendIntent(AlarmListener listener, Intent intent)  {
		intent.setClass(context, AlarmReceiver.class);
		intent.putExtra(LISTENER_NAME, listener.getClass().getName());
		intent.setPackage(context.getPackageName());
		int requestCode = listener.getClass().getName().hashCode();
		PendingIntent pi = null;
		pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}
	
	public void cancel(Context context, AlarmListener listener) {
		AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// A fresh intent with the same component, package and request code matches the scheduled
		// PendingIntent, because intent matching ignores extras, so AlarmManager can cancel it.
		PendingIntent pi = getPendIntent(listener, new Intent());
		am.cancel(pi);
		removeListener(listener.getClass().getName());
	}
	
	protected abstract void removeListener(String listenerName);
	
	protected abstract Map<String, Map<String, String>> getListners(); 
	
	/**
	 * Same as the four-argument form with no alarm extras.
	 */
	public void schedule(AlarmListener listener, boolean override, boolean force) {
		schedule(listener, override, null, force);
	}
	
	public void schedule(AlarmListener listener, boolean override, Map<String, String> alarmExtra, boolean force) {
		SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Zero is the default when the key is absent, meaning the listener was never scheduled or
		// its time was cleared.
		long lastAlarm = settings.getLong(listener.getClass().getName() + "_" + LAST_ALARM, 0);
		Logger.d(tag, "---- Schedule alarm, "
				+ " listener: " + listener
				+ " , last alarm was at: " + new Date(lastAlarm) 
				+ " , is it force:"+override
				+ " , Max age is: " + listener.getMaxAge(context)
				+ " ----");
		// && binds tighter than ||, so the age test is one alternative. Example: with max age
		// 3600000 and last alarm at T, a call at T+4000000 reschedules, while one at T+1000000
		// does nothing. If the clock is now before lastAlarm, only override or a zero time allows
		// scheduling.
		if(lastAlarm == 0 || override || System.currentTimeMillis() > lastAlarm &&
				System.currentTimeMillis() - lastAlarm > listener.getMaxAge(context)) {
			
			// The registry entry is written before arming, and ensureAlive depends on it to re-arm
			// after a reboot.
			persistListener(listener.getClass().getName(), alarmExtra);
			
			AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
			Intent alarmIntent = new Intent();
			if(alarmExtra != null) {
				alarmIntent.putExtra(ALARM_EXTRA, new JSONObject(alarmExtra).toString());
			}
			PendingIntent alarmPendingIntent = getPendIntent(listener, alarmIntent);
			Logger.d(tag, "---- Scheduling alarm " + listener);
			
			// The listener decides the timing and repetition on the given AlarmManager; force is
			// passed through unchanged.
			listener.scheduleAlarms(context, am, alarmPendingIntent , force);
			long currentTime = System.currentTimeMillis();
			// commit writes synchronously. BaseAlarmReceiver overwrites the same key each time the
			// alarm fires.
			settings.edit().putLong(listener.getClass().getName() + "_" + LAST_ALARM, currentTime).commit();
			Logger.d("AbstractAlarmScheduler", "Setting last alarm for " + listener + " to " + new Date(currentTime));
		}
	}
	
	/**
	 * force is passed as both override and force, so ensureAlive(true) re-arms every registered
	 * listener whatever its age. A failure for one listener removes only that entry. The outer
	 * catch keeps any error from escaping to the caller.
	 */
	public void ensureAlive(boolean force) {
		try {
			Map<String, Map<String, String>> listenerList = getListners();
			
			if (listenerList == null) {
				Logger.e(tag, "---- Couldn't reschedule alarms (ensure alive). listners list is empty. --");
				return;
			}
			
			for (String className : getListners().keySet()) {
				try {
					// Reflection needs a public no-argument constructor on the listener class.
					AlarmListener alarmListener = (AlarmListener) Class.forName(className).newInstance();
					if(alarmListener != null) {
						Logger.d("AbstractAlarmScheduler", "ensuring service alive: " + alarmListener);
						schedule(alarmListener, force, listenerList.get(className), force);
					}
				
				} catch (ClassCastException cce) {
					Logger.e(tag, "Couldn't reschedule alarms (ensure alive). Listener class not found", cce);
					removeListener(className);
				} catch (ClassNotFoundException e) {
					Logger.e(tag, "Couldn't reschedule alarms (ensure alive). Listener class not found", e);
					removeListener(className);
				} catch (IllegalAccessException e) {
					Logger.e(tag, "Couldn't reschedule alarms (ensure alive). Listener is not public or lacks public constructor", e);
					removeListener(className);
				} catch (InstantiationException e) {
					Logger.e(tag, "Couldn't reschedule alarms (ensure alive). Could not create instance of listener", e);
					removeListener(className);
				} catch (Throwable t) {
					Logger.e(tag, "Couldn't reschedule alarms (ensure alive). Unknow error", t);
					removeListener(className);
				}
			}
		} catch (Throwable t) {
			Logger.e(tag, "Unknown error in ensure alive", t);
		}
	}
}
