/*
 * Adds handling for system broadcasts on top of the alarm handling in BaseAlarmReceiver, which
 * runs first. After that, it acts only when an action is present and the device has a registration
 * channel id. A time zone change queues a registration time zone update. A locale change queues an
 * updated locale attribute. A package replacement is only logged. After a boot, stored location
 * state is cleared and all geofences are deactivated.
 */
package com.ibm.mce.sdk.wi;

import android.content.Context;
import android.content.Intent;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.attributes.AttributesQueueConsumer;
import com.ibm.mce.sdk.location.GeofenceStateManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.registration.DeviceAttributes;
import com.ibm.mce.sdk.registration.RegistrationIntentService;
import com.ibm.mce.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AlarmReceiver extends BaseAlarmReceiver {
	private static final String TAG = "AlarmReceiver";
	
	/** @exclude */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Checked here because the base call and getAction below both need a non-null intent.
		if(intent == null) return;
		
		try {
			// Let the base receiver handle alarm triggers first
			super.onReceive(context, intent);
			
			String action = intent.getAction();
			
			// Quit if device not registered / action is empty. 
			if (action == null || MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() == null) {
				return;
			}
			
			if(action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				Logger.i(TAG, "Time zone changed...");
				RegistrationIntentService.addToQueue(context,RegistrationIntentService.RegistrationType.TIMEZONE_UPDATE);
			}
			else if(action.equals(Intent.ACTION_LOCALE_CHANGED)) {
				Logger.i(TAG, "Locale changed...");
				List<Attribute> attributes = new ArrayList<Attribute> (1);
				attributes.add(DeviceAttributes.updateLocaleAttribute(context));
				try {
					// A JSON failure is only logged; the locale attribute is not queued again
					// here.
					AttributesQueueConsumer.addToQueue(context, attributes, true, true, null);
				} catch (JSONException e) {
					Logger.e(TAG, "Failed to update locale", e);
				}
			}
			else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				// This broadcast arrives for any replaced package. The data string is checked by
				// substring for this app's package name.
				if(intent.getDataString() != null && intent.getDataString().contains(context.getPackageName())) {
					Logger.i(TAG, "Package replaced...");
				}
			}
			else if(action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				// The boot broadcast carries no data. Persisted location state is reset and
				// geofences are deactivated, as a reboot drops the registered ones.
				Logger.i(TAG, "Boot completed...");
				LocationPreferences.setCurrentRefArea(context, null);
				LocationPreferences.setCurrentLocationsState(context, null);
				GeofenceStateManager.getInstance(context).deactivateAll();
			}
		} catch (Throwable t) {
			Logger.e(TAG, "Unexpected error", t);
		}
	}
}
