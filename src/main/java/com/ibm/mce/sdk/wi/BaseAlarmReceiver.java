/*
 * Receives the broadcasts that scheduled alarms fire and runs the matching listener. Nothing runs
 * until the endpoint has a base URL. On boot it re-arms every persisted listener through
 * AlarmScheduler.ensureAlive(true) and stops there. For any other intent it builds the listener
 * from the LISTENER_NAME extra and writes the trigger time under the same key schedule reads. It
 * then decodes the ALARM_EXTRA JSON into a map and calls onTrigger.
 */
package com.ibm.mce.sdk.wi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ibm.mce.sdk.api.Endpoint;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "BaseAlarmReceiver";

    /** @exclude */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	/**
	 * Wipes every stored last-alarm time, so the next schedule call for each listener arms it
	 * whatever its max age.
	 */
	public static void clear(Context context) {
		context.getSharedPreferences(AbstractAlarmScheduler.NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	@SuppressWarnings("unchecked")
	private static AlarmListener getListener(String listenerName) {
		AlarmListener ret = null;

		String error = "Could not create instance of listener";
		Exception cause = null;

		try {
			if (listenerName == null) {
				Logger.e(TAG, "listenerName is null"); 
				return null;
			}
			// The cast to Class is unchecked. A class that is not an AlarmListener fails at the
			// cast below with ClassCastException, which is caught by onReceive's catch.
			Class<? extends AlarmListener> listener = (Class<? extends AlarmListener>) Class.forName(listenerName);
			ret = (AlarmListener)listener.newInstance();
		}
		catch (ClassNotFoundException cnfe) {
			error = "Listener class not found";
			cause = cnfe;
		}
		catch (IllegalAccessException iae) {
			error = "Listener is not public or lacks public constructor";
			cause = iae;
		}
		catch (InstantiationException ie) {
			cause = ie;
		}
		catch (NoClassDefFoundError ncdf) {
			return null;
		}

		if (ret == null) {
			Logger.e(TAG, error, cause);
		}

		return ret;
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		
		// Quit if intent is empty
		if(intent == null) {
			return;
		}
		
		String serverEndPoint = Endpoint.getInstance().getBaseUrl();
		// Quits alarm notification, if server has not configured
		if(serverEndPoint == null ) {
			Logger.d(TAG, "Server url not configured. Quiting alarm");
			return;
		}
		
		String action = intent.getAction();
		
		Logger.d(TAG, "got intent");
		Logger.d(TAG, (intent.getExtras() != null ? "extras: " + intent.getExtras().keySet() : "extras: null"));
		
		// If device just booted schedule alarms again		
		if ( action != null && action.equals(Intent.ACTION_BOOT_COMPLETED) ) {			
			Logger.event(Logger.LogEvent.DEVICE_BOOT_COMPLETE, "");
			// ensureAlive(true) makes both override and force true, so each registered listener is
			// re-armed regardless of its last alarm time. No listener is triggered for this
			// intent.
			new AlarmScheduler(context).ensureAlive(true);
			return;
		}
		
		try {
			AlarmListener listener = null;

			listener = getListener(intent.getStringExtra(AbstractAlarmScheduler.LISTENER_NAME));

			// If we have no listener, simply quit
			if (listener == null) {
				return;
			}

			// Stamping the trigger time here means a later schedule call without override waits
			// the full max age from this firing.
			SharedPreferences settings = context.getSharedPreferences(
					AbstractAlarmScheduler.NAME, Context.MODE_PRIVATE);
			settings.edit()
					.putLong(listener.getClass().getName() + "_" + AbstractAlarmScheduler.LAST_ALARM,
							System.currentTimeMillis()).commit();
			
			Map<String, String> alarmExtra = null;
			
			// alarmExtra stays null when the intent has no extras. If parsing fails partway, the
			// map stays null or keeps the keys read so far, and onTrigger still runs with it.
			if(intent.hasExtra(AbstractAlarmScheduler.ALARM_EXTRA)) {
				try {
					JSONObject alarmExtraJSON = 
							new JSONObject(intent.getStringExtra(AbstractAlarmScheduler.ALARM_EXTRA));
					
					alarmExtra = new HashMap<String, String>();
					Iterator<String> keys = alarmExtraJSON.keys();
					
					while (keys.hasNext()) {
						String key = keys.next();
						String value = alarmExtraJSON.getString(key);
						alarmExtra.put(key, value);
					}
				}
				catch(JSONException jsone) {
					Logger.e(TAG, "Error occured while reading alarm extra from the alarm intent.", jsone);
				}
			}
			
			Logger.d(TAG, "Alarm called " + listener + " " + intent.getStringExtra(AbstractAlarmScheduler.ALARM_EXTRA));
			listener.onTrigger(context, alarmExtra);
			
		} catch (Throwable t) {
			// Any failure, including listener errors, is logged and swallowed so the broadcast
			// completes.
			Logger.e(TAG, "Unexpected error", t);
		}
	}
}
