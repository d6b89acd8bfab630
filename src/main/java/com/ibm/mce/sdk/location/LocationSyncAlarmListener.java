/*
 * Periodic location-sync entry point. scheduleAlarms sets an inexact repeating elapsed-realtime
 * wake-up at the location sync interval while locations are enabled. Each trigger, or
 * LocationSyncJob on job-based paths, calls runLocationSync. That method needs locations enabled
 * and a registered channel id, starts the Bluetooth scanner when beacons are tracked and scanning
 * is enabled, and then requests a location cycle, which LocationRetrieveService refuses if one is
 * running or too recent. LocationRetrieveService also schedules this listener at the end of every
 * cycle.
 */
package com.ibm.mce.sdk.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.beacons.IBeaconsPreferences;
import com.ibm.mce.sdk.beacons.MceBluetoothScanner;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.WakefulAlarmListener;

import java.util.Map;

public class LocationSyncAlarmListener extends WakefulAlarmListener {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Examplesoft 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Examplesoft.\n\n";

    private static final String TAG = "@Location.@ServerSync.@AlarmListener";

	public LocationSyncAlarmListener() {
		super(LocationSyncAlarmListener.class.getName());
	}

	static void runLocationSync(Context context) {
		Logger.v(TAG, "Location responsiveness service called [" + LocationPreferences.isEnableLocations(context)+"]");
		
		if (LocationPreferences.isEnableLocations(context)) {
			Logger.v(TAG,"Location responsiveness service called");

			String channelId = MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId();
			// Without a channel id, this run does no beacon or location work.
			if (channelId == null) {
				return;
			}

			if(LocationPreferences.isEnableLocations(context)) {
				Logger.v(TAG, "Locations are enabled. Initializing locations support");
				LocationPreferences.LocationsState state = LocationPreferences.getCurrentLocationsState(context);
				Logger.d(TAG, "@Location tracked beacons on start are: " + state.getTrackedBeaconsIds());
				if (!state.getTrackedBeaconsIds().isEmpty() && IBeaconsPreferences.isBluetoothScannerEnabled(context)){
		        	Logger.v(TAG, "iBeacons found. Initializing bluetooth scanner");

		            MceBluetoothScanner.startBluetoothScanner(context);
		        } else {
	        	    Logger.v(TAG, "iBeacons not found.");
		        }
				
				// Requested whether or not beacons were found.
				LocationRetrieveService.startLocationUpdates(context);
			} else {
				Logger.v(TAG, "Locations are disabled.");
			}
		}
	}

	@Override
	public void onWakefulTrigger(Context context, Map<String, String> tokens) {
		runLocationSync(context);
	}

	@Override
	public void scheduleAlarms(Context context, AlarmManager alarmManager,
			PendingIntent pendingIntent, boolean skipIfInPast) {
		if (LocationPreferences.isEnableLocations(context)) {
			long interval = LocationPreferences.getSyncInterval(context);
			// Starting at the current elapsed time makes the first trigger due immediately;
			// inexact repeating lets the system batch later ones.
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), interval, pendingIntent);
			Logger.d(TAG,"Location sync service was scheduled with interval " + interval);
		}
	}

	@Override
	public long getMaxAge(Context context) {
		// Uses the same sync interval as the repeating alarm.
		return LocationPreferences.getSyncInterval(context);
	}

	@Override
	public Class getJobClass(Context context) {
		// Where jobs are used, LocationSyncJob runs the same sync.
		return LocationSyncJob.class;
	}
}
