package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ibm.mce.sdk.SdkManifestVerifier;
import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.registration.RegistrationClient;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.attributes.AttributesQueueConsumer;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;

/**
 * Registration client that stores its state in RegistrationPreferences. Startup work runs on the
 * executor given to the constructor.
 */
public class RegistrationClientImpl implements RegistrationClient{

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private static final String TAG = "RegistrationClient";

	public static int getRegisteredVersion(Context context) {
		int version = RegistrationPreferences.getRegisteredVersion(context);
		Logger.d(TAG, "regigistered version is " + version);
		return version;
	}

	/**
	 * Returns 0 when the package lookup fails. The caller cannot tell this apart from a real
	 * version code of 0.
	 */
	public static int getVersion(Context context) {
		int version = 0;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// package not found, version stays 0
		}
		return version;
	}

	/**
	 * Boolean flag to indicate to the MCE SDK APIs that this customer is from the GDPR region.
	 * @param context The application context
	 * @return true if the customer is from the GDPR region
	 */
	public static boolean isGdpr(Context context) {
		return RegistrationPreferences.isGdpr(context);
	}

	/**
	 * Flag if the sdk allows to invalidate the existing user when registering a new one.
	 * The sdk allows to override any existing user ids in the case where the user id that is being used gets invalidated( for eg: for GDPR)
	 * @param context The application context
	 * @return true if the existing user may be invalidated
	 */
	public static boolean isInvalidateExistingUser(Context context) {
		return RegistrationPreferences.isInvalidateExistingUser(context);
	}

	
	public static boolean isSdkStopped(Context context){
		return RegistrationPreferences.isSdkStopped(context);
	}
	
    /**
     * Boolean flag to enable/disable MCE SDK initialization based on whether this customer is from the GDPR region.
     * @param context The application context
     * @param value true to re-initialize the SDK automatically
     */
	public static void setAutoReinitialize(Context context, boolean value) {
		RegistrationPreferences.setAutoReinitialize(context, value);
	}

    /**
     * Setting to signal the MCE SDK that this customer is from the GDPR region.
     * @param context The application context
     * @param active A boolean true to indicate the customer is from the GDPR region
     */
	public static void setGdpr(Context context, boolean active) {
    	RegistrationPreferences.setGdpr(context, active);
	}

	/**
	 * Flag to enable the sdk to invalidate the existing user when registering a new one.
	 * The sdk allows to override any existing user ids in the case where the user id that is being used gets invalidated( for eg: for GDPR)
	 * @param context The application context
	 * @param value true to allow invalidating the existing user
	 */
	public static void setInvalidateExistingUser(Context context, boolean value) {
		RegistrationPreferences.setInvalidateExistingUser(context, value);
	}

	/**
	 * Records the installed version code, which is 0 when the lookup fails.
	 */
	public static void setRegisteredVersion(Context context){
		int version = RegistrationClientImpl.getVersion(context);
		Logger.d(TAG, "Setting registered version to " + version);
		RegistrationPreferences.setRegisteredVersion(context, version);
	}

	
	public static void setSdkStopped(Context context, boolean value){
		RegistrationPreferences.setSdkStopped(context, value);
	}
	
	private Executor lifecycleEventsExecutor;

	public RegistrationClientImpl(Executor executor) {
		this.lifecycleEventsExecutor = executor;
	}
	
	@Override
	public String getAppKey(Context context) {
		return RegistrationPreferences.getAppKey(context);
	}

	public int getApplicationVersionNumber(Context context) {
		return RegistrationPreferences.getApplicationVersionNumber(context);
	}

	public String getRegisteredSdkVer(Context context) {
		return RegistrationPreferences.getRegisteredSdkVer(context);
	}

	@Override
	public RegistrationDetails getRegistrationDetails(Context context) {
		return new RegistrationDetailsImpl(
				RegistrationPreferences.getChannelId(context), 
				RegistrationPreferences.getUserId(context), 
				DeliveryChannel.getRegistrationId(context));
	}

	@Override
	public String getSenderId(Context context) {
		return RegistrationPreferences.getSenderId(context);
	}
	
	
	/**
	 * Returns the registration id stored in the preferences.
	 * 
	 * @param context The application context
	 * @return The stored registration id
	 */
	public String getStoredRegistrationId(Context context){
		return RegistrationPreferences.getRegistrationId(context);
	}

	
	public void setAppKey(Context context, String appKey) {
		RegistrationPreferences.setAppKey(context, appKey);
	}

	public void setRegisteredSdkVer(Context context, String registeredSdkVer) {
		RegistrationPreferences.setRegisteredSdkVer(context, registeredSdkVer); 
	}

	public void setSenderId(Context context, String senderId) {
		RegistrationPreferences.setSenderId(context, senderId);
	}

	@Override
	public void start(final Context context, final MceSdkConfiguration configuration) {
		Logger.d(TAG, "Started with configuration: " + configuration);
		// Startup work runs on the lifecycle executor, so start returns before registration is
		// queued.
		lifecycleEventsExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Logger.d(TAG, "SDK onStart");
				// The log and session settings are applied before the first-run and update checks,
				// so those checks run with the configured log level.
				initMCEProperties(context, configuration);
				SdkManifestVerifier.verifyManifest(context);
				// On a first run the full registration is queued. Later runs only compare stored
				// state with the configuration.
				if (SdkPreferences.isAppOpenFirstTime(context)) {
					initSdk(configuration, context);
					RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION);
					Logger.d(TAG, "Sdk registration initiated");
				} else {
					checkIfSdkWasUpdated(configuration, context);
				}
				
				if(!DeliveryChannel.isEnabledInMCEProperties(context, configuration)){
					Logger.w(TAG, "Delivery channel " + DeliveryChannel.getChannelType(context) 
							+ " is not enabled in mce.properties");
				}
				Logger.d(TAG, "SDK onStart end");
			}
		});
	}
	
	private void initMCEProperties(Context context, MceSdkConfiguration mceSdkConfiguration) {
		Logger.setLogLevel(mceSdkConfiguration.getLogLevel());
		Logger.setLogToFile(mceSdkConfiguration.isLogFile());
		
		SdkPreferences.setSessionTrackingEnabled(context, mceSdkConfiguration.isSessionsEnabled());
		SdkPreferences.setSessionTrackingInterval(context, mceSdkConfiguration.getSessionTimeoutInMillis());
		SdkPreferences.setSessionDuration(context, mceSdkConfiguration.getSessionTimeoutInMillis());
	}

	/**
	 * The delivery channel enabled state is saved before the branches, so the next start compares
	 * against this run's value. At most one registration request is queued for each start, and
	 * device attributes are always refreshed.
	 */
	private void checkIfSdkWasUpdated(MceSdkConfiguration configuration, Context context) {
		Logger.d(TAG, "Application was opened before " + configuration);
		
		boolean wasDeliveryChannelEnabled = RegistrationPreferences.isDeliveryChannelEnabled(context);
		boolean isDeliveryChannelEnabled = DeliveryChannel.isEnabledInMCEProperties(context, configuration);
		RegistrationPreferences.setDeliveryChannelEnabled(context, isDeliveryChannelEnabled);

		String currentAppKey = RegistrationPreferences.getAppKey(context);
		String oldAppKey = RegistrationPreferences.getOldAppKey(context);
		String newAppKey = DeliveryChannel.getAppKey(context, configuration);

		Logger.d(TAG, "Comparing app keys: old: "+ currentAppKey +" new: "+ newAppKey);
		// A stored current key that differs from the configuration wins over a leftover old key.
		if (currentAppKey != null && !currentAppKey.equals(newAppKey)) {
			checkForDeliveryChannelUpdate(configuration, context);
			updateAppKey(currentAppKey, newAppKey, context);
		} else {
			// Picks up an app key change that is still pending, so the update is issued again with
			// the old key.
			if (oldAppKey != null && !oldAppKey.equals(newAppKey)) {
				Logger.d(TAG, "Old appkey detected: " + oldAppKey + " issuing appkey update...");
				checkForDeliveryChannelUpdate(configuration, context);
				updateAppKey(oldAppKey, newAppKey, context);
			} else {
				// App is being opened for the first time after the SDK was
				// updated
				if (checkForDeliveryChannelUpdate(configuration, context)) {
					RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE);
				} else {					
					if(DeliveryChannel.isReRegistrationNeeded(context)){	
						RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE);
					} else if(wasDeliveryChannelEnabled != isDeliveryChannelEnabled){
						RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE);
					}
				}
			}
		}
		updateDeviceAttributes(context);
	}

	/**
	 * A changed delivery channel configuration clears the stored registration id, so a new token
	 * must be obtained.
	 */
	private boolean checkForDeliveryChannelUpdate(MceSdkConfiguration mceSdkConfiguration, Context context) {
		if(DeliveryChannel.handleUpdatedConfig(mceSdkConfiguration, context)){
			Logger.d(TAG, "Delivery channel update detected. Setting registration id to null");
			RegistrationPreferences.setRegistrationId(context, null);
			return true;
		}
		return false;
	}

	/**
	 * With an existing channel the old key is kept and sent as an extra, so the server can move
	 * the registration to the new key. Without a channel a fresh registration is queued.
	 */
	private void updateAppKey(String currentAppKey, String appKey, Context context) {
		RegistrationPreferences.setAppKey(context, appKey);

		String channel = getRegistrationDetails(context).getChannelId();
		if (channel != null) {
			Logger.d(TAG, "Updating appKey from " + currentAppKey + " to " + appKey);
			RegistrationPreferences.setOldAppKey(context, currentAppKey);
			Map<String, String> extras = new HashMap<String, String>();
			extras.put("appKey", currentAppKey);
			RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE, extras);
		} else {
			Logger.d(TAG, "New appKey " + appKey + " with no current registration");
			RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION);
		}
	}

	private void initSdk(MceSdkConfiguration configuration, Context context) {
		Logger.d(TAG, "Application is opened for the first time");
		// The first-run flag is cleared before the components are initialised. If initialisation
		// throws, this path does not run again on the next start.
		SdkPreferences.setAppOpenFirstTime(context, false);
		DeliveryChannel.initialiseComponents(context, configuration);
		RegistrationManager.init(context);
		RegistrationPreferences.setDeliveryChannelEnabled(context, DeliveryChannel.isEnabledInMCEProperties(context, configuration));
		Logger.d(TAG, "Sdk initiated");
	}
	
	private void updateDeviceAttributes(Context context) {
		try {
			Logger.d(TAG, "Comparing device attributes...");
			List<Attribute> attributes = DeviceAttributes.getUpdatedAttributes(context);
			// Nothing is queued when no attributes changed.
			if (!attributes.isEmpty()) {
				AttributesQueueConsumer.addToQueue(context, attributes, true, true, null);
			}	
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "Failed to retrieve device attributes", e);
		} catch (JSONException e) {
			Logger.e(TAG, "Failed to update device attributes", e);
		}
	}
}
