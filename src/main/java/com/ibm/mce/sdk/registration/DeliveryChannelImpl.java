package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.gcm.Gcm;
import com.ibm.mce.sdk.notification.NotificationsUtility;
import com.ibm.mce.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base class for delivery channel implementations, holding the channel
 * specific operations.
 */
public abstract class DeliveryChannelImpl
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	/** Basic logging tag. */
	private static final String TAG = "DeliveryChannelImpl";

	/**
	 * Sends only within the app's own package; the bundle extra is left out when null, while the
	 * message id is always put, even when null.
	 */
	public void broadcastFeedback(Context context, Constants.Feedback.BroadcastAction broadcastAction, Bundle bundle, String messageId)
	{
		Intent intent = new Intent();

		intent.setPackage(context.getPackageName());
		intent.setAction("com.ibm.mce.sdk.NOTIFIER");
		intent.putExtra("FEEDBACK_KEY", broadcastAction.toString());
		if (bundle != null)
		{
			intent.putExtra("com.ibm.mce.sdk.BUNDLE_EXTRAS", bundle);
		}
		intent.putExtra("com.ibm.mce.sdk.ERROR_ID_EXTRA", messageId);

		context.sendBroadcast(intent);
	}

	/**
	 * Sends a feedback to the app.
	 * 
	 * @param context The context.
	 * @param feedbackKey The feedback key, that will be returned to the
	 *            application. It has to be a value that the application
	 *            understand.
	 * @param intent The intent whose action, package and extras are sent.
	 */
	public void broadcastFeedback(Context context, String feedbackKey, Intent intent)
	{
		Intent broadcastIntent = new Intent();

		broadcastIntent.setPackage(context.getPackageName());
		broadcastIntent.setAction("com.ibm.mce.sdk.NOTIFIER");

		broadcastIntent.putExtra("FEEDBACK_KEY", feedbackKey);

		// Only the action, package and extras of the given intent are copied; its data and other
		// fields are not forwarded.
		broadcastIntent.putExtra("com.ibm.mce.sdk.INTENT_ACTION", intent.getAction());
		broadcastIntent.putExtra("com.ibm.mce.sdk.INTENT_PACKAGE", intent.getPackage());
		broadcastIntent.putExtra("com.ibm.mce.sdk.BUNDLE_EXTRAS", intent.getExtras());

		context.sendBroadcast(broadcastIntent);
	}

	public abstract String getAppKey(MceSdkConfiguration config);

	public abstract String getChannelType();

	/**
	 * A disabled channel gives an empty string rather than null, so callers can tell disabled
	 * apart from not registered.
	 */
	public String getRegistrationId(Context context)
	{
		Logger.d(TAG, "Is delivery channel enabled: " + RegistrationPreferences.isDeliveryChannelEnabled(context));
		if (RegistrationPreferences.isDeliveryChannelEnabled(context))
		{
			return getRegistrationIdInternal(context);
		}
		else
		{
			return "";
		}
	}

	public abstract String getRegistrationIdInternal(Context context);

	/**
	 * Handle the registration updates from the delivery channel.
	 * 
	 * @param context The context.
	 * @param registrationId The new registration id.
	 */
	public void handleOnRegisterationEvent(Context context, String registrationId, boolean isRegister)
	{
		Logger.i(TAG, "Registered successfully with delivery channel with id: ." + registrationId);

		// A null or empty id marks the channel disabled, yet it is still stored and the update and
		// broadcast below still run.
		RegistrationPreferences.setDeliveryChannelEnabled(context, registrationId != null && registrationId.length() > 0);
		RegistrationPreferences.setRegistrationId(context, registrationId);
		RegistrationPreferences.setApplicationVersionNumber(context, Gcm.getAppVersion(context));

		Logger.d(TAG, "Delivery channel registration updated. Initializing sdk registration update");
		// The SDK-side registration update is queued after the new id is saved so that it can read
		// that id.
		RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE);

		broadcastFeedback(context, Constants.Feedback.BroadcastAction.DELIVERY_CHANNEL_REGISTERED, null, null);

		// Only a true flag marks the queued registration as finished; updates without it leave the
		// queue as it is.
		if (isRegister)
		{
			new RegistrationQueueManger(context).success();
		}
	}

	/**
	 * Handles messages that were received from the channel.
	 * 
	 * @param context The context.
	 * @param intent The intent.
	 */
	public void handleReceivedMassages(Context context, Intent intent)
	{
		Logger.i(TAG, "Message received from delivery channel servers");

		if (MceSdk.getNotificationsClient().isNotificationEnabled(context))
		{
			Logger.i(TAG, "Message from delivery channel servers is processed");
			Bundle extras = intent.getExtras();
			broadcastFeedback(context, Constants.Feedback.BroadcastAction.MESSAGE_RECEIVED, extras, null);

			if (MceSdk.getNotificationsClient().isDefaultNotificationsEnabled(context))
			{
				Logger.d(TAG, "Showing notification");

				try
				{
					NotificationsUtility.showNotification(context, extras);
				}
				catch (JSONException e)
				{
					Logger.e(TAG, "Failed to parse notification payload.", e);
					// A payload that fails to parse is reported with the whole received intent so
					// the app can inspect it.
					broadcastFeedback(context, Constants.Feedback.BroadcastAction.ILLEGAL_MESSAGE_RECEIVED.toString(), intent);
				}
			}
			else
			{
				Logger.d(TAG, "Message received from delivery channel servers. Default notification is disabled");
			}
		}
		else
		{
			Logger.i(TAG, "Message received from delivery channel servers. Notifications are disabled.");
		}
	}

	public abstract boolean handleUpdatedConfig(MceSdkConfiguration config, Context context);

	/**
	 * Initialises the delivery channel components.
	 * 
	 * @param context The context.
	 */
	public void initialiseComponents(Context context, MceSdkConfiguration config)
	{
		Logger.d(TAG, "Initializing components");

		initializeChannel(context, config);
	}

	public abstract void initializeChannel(Context context, MceSdkConfiguration config);

	public abstract boolean isEnabledInMCEProperties(MceSdkConfiguration config);

	public abstract boolean isReRegistrationNeeded(Context context);

	public abstract boolean reRegister(Context context);

	/**
	 * Registers the {@link DeliveryChannelImpl} client application if it
	 * requires it.
	 * 
	 * @param context The context.
	 */
	public abstract boolean register(Context context);

	public static class StringJson
	{
		public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

		/**
		 * Converts a JSONArray to a list of strings.
		 * 
		 * @param jsonArray The JSONArray to convert.
		 * @return The list of strings.
		 * @throws JSONException Thrown when the JSONArray is not an array of
		 *             strings.
		 */
		public static List<String> fromJSONArray(JSONArray jsonArray) throws JSONException
		{
			// Null in gives null out rather than an empty list; this holds for all three
			// conversions here.
			if (jsonArray == null)
			{
				return null;
			}

			List<String> list = new ArrayList<String>(jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++)
			{
				// getString also turns non-string elements into their string form; it throws only
				// when the element is missing.
				list.add(jsonArray.getString(i));
			}

			return list;
		}

		/**
		 * Converts a list of strings to a JSONArray.
		 * 
		 * @param list The list of strings.
		 * @return The JSONArray.
		 * @throws JSONException When cannot parse the list to JSONArray.
		 */
		public static JSONArray toJSONArray(List<String> list) throws JSONException
		{
			if (list == null)
			{
				return null;
			}

			JSONArray jsonArray = new JSONArray();

			for (String s : list)
			{
				jsonArray.put(s);
			}

			return jsonArray;
		}

		/**
		 * Converts an array of strings to a JSONArray.
		 * 
		 * @param list The array of strings.
		 * @return The JSONArray.
		 * @throws JSONException When cannot parse the array to JSONArray.
		 */
		public static JSONArray toJSONArray(String[] list) throws JSONException
		{
			if (list == null)
			{
				return null;
			}

			JSONArray jsonArray = new JSONArray();

			for (String s : list)
			{
				jsonArray.put(s);
			}

			return jsonArray;
		}
	}
}
