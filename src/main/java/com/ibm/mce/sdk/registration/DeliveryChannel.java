/*
 * Routes every delivery channel call through static methods to one DeliveryChannelImpl instance,
 * which is created by reflection from a class name kept in RegistrationPreferences.
 * setDeliveryChannel stores the FCM or GCM class name, and initialiseComponents stores it before
 * it looks up the instance. The instance is loaded once under a lock and then cached for the
 * process. If no name is stored yet, a silent placeholder is returned without being cached. If
 * loading fails, a placeholder that logs errors is cached instead.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.util.Logger;

/**
 * A class for providing message delivery channel actions and
 * information such as channel type currently in use.
 */
public class DeliveryChannel
{

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	/** Basic logging tag. */
	private static final String TAG = "DeliveryChannel";

	/** The currently configured delivery channel implementation. */
	private static DeliveryChannelImpl deliveryChannelImpl = null;

	/** The lock for retrieving the channel implementation. */
	private static final Object CHANNEL_RETRIEVE_LOCK = new Object();

	/** The constant representation of the sdk not being initialized */
	private static final DeliveryChannelImpl SDK_NOT_INITIALIZED = new SdkNotInitialized();

	/**
	 * Placeholders inherit this base behaviour, so the broadcast is still sent before the SDK is
	 * initialised or when the class failed to load.
	 */
	public static void broadcastFeedback(Context context, Constants.Feedback.BroadcastAction broadcastAction, Bundle bundle,
			String messageId)
	{
		getDeliveryChannelImpl(context).broadcastFeedback(context, broadcastAction, bundle, messageId);
	}

	public static String getAppKey(Context context, MceSdkConfiguration config)
	{
		return getDeliveryChannelImpl(context).getAppKey(config);
	}

	public static String getChannelType(Context context)
	{
		return getDeliveryChannelImpl(context).getChannelType();
	}

	/**
	 * Gets the delivery channel implementation.
	 * 
	 * @return The delivery channel implementation.
	 */
	private static DeliveryChannelImpl getDeliveryChannelImpl()
	{
		return deliveryChannelImpl;
	}

	/**
	 * Returns the cached instance, or SDK_NOT_INITIALIZED, or loads and caches the stored class.
	 * The stored name is read only while the cache is empty, so later preference changes do not
	 * replace a cached instance.
	 */
	private static DeliveryChannelImpl getDeliveryChannelImpl(Context context)
	{
		// Fast path: once an instance is cached, callers return it without taking the lock.
		DeliveryChannelImpl dc = DeliveryChannel.deliveryChannelImpl;
		if (dc != null)
		{
			return dc;
		}

		synchronized (CHANNEL_RETRIEVE_LOCK)
		{
			// Checked again inside the lock so that threads racing on the first call create only
			// one instance.
			if (getDeliveryChannelImpl() == null)
			{
				String channelClass = RegistrationPreferences.getDeliveryChannelImpl(context);

				if (channelClass == null)
				{
					// This placeholder is not cached, so a later call made after a class name has
					// been stored still gets to load it.
					return SDK_NOT_INITIALIZED;
				}

				try
				{
					Class<?> clazz = Class.forName(channelClass);
					// Needs a no-argument constructor and a subclass of DeliveryChannelImpl. A
					// missing class, a constructor failure or a ClassCastException all end in the
					// catch block.
					deliveryChannelImpl = (DeliveryChannelImpl)clazz.newInstance();
				}
				catch (Throwable e)
				{
					Logger.e(TAG, "Failed to load delivery channel", e);
					// This fallback stays cached for the process, so every later call logs an
					// error instead of retrying the load.
					deliveryChannelImpl = new UnknownDeliveryChannel();
				}
			}

			return deliveryChannelImpl;
		}
	}

	/**
	 * Reads the preference directly rather than the cached instance. It returns null when no name
	 * is stored or when the name matches neither channel class.
	 */
	public static MceSdkConfiguration.MessagingService getMessagingService(Context context)
	{
		String dc = RegistrationPreferences.getDeliveryChannelImpl(context);
		if ("com.ibm.mce.sdk.fcm.FcmDeliveryChannel".equals(dc))
		{
			return MceSdkConfiguration.MessagingService.fcm;
		} else if ("com.ibm.mce.sdk.gcm.GcmDeliveryChannel".equals(dc))
		{
			return MceSdkConfiguration.MessagingService.gcm;
		}

		return null;
	}

	public static String getRegistrationId(Context context)
	{
		// With no stored channel id, the result is null and no instance is loaded. Otherwise the
		// base getRegistrationId returns "" when the channel is disabled.
		String channelId = RegistrationPreferences.getChannelId(context);

		if (channelId == null)
		{
			return null;
		}
		else
		{
			return getDeliveryChannelImpl(context).getRegistrationId(context);
		}
	}

	public static void handleOnRegisterationEvent(Context context, String newRegistrationId, boolean successful)
	{
		getDeliveryChannelImpl(context).handleOnRegisterationEvent(context, newRegistrationId, successful);
	}

	public static void handleReceivedMassages(Context context, Intent intent)
	{
		getDeliveryChannelImpl(context).handleReceivedMassages(context, intent);
	}

	public static boolean handleUpdatedConfig(MceSdkConfiguration config, Context context)
	{
		return getDeliveryChannelImpl(context).handleUpdatedConfig(config, context);
	}

	public static void initialiseComponents(Context context, MceSdkConfiguration config)
	{
		// The class name has to be stored first, so that a first lookup loads the channel chosen
		// by this config.
		setDeliveryChannel(context, config.getMessagingService());

		DeliveryChannelImpl dc = getDeliveryChannelImpl(context);
		dc.initialiseComponents(context, config);
	}

	private static boolean isADMAvailable()
	{
		try
		{
			Class.forName("com.amazon.device.messaging.ADM");
			return true;
		} catch (ClassNotFoundException e)
		{
			return false;
		}
	}

	public static boolean isEnabledInMCEProperties(Context context, MceSdkConfiguration config)
	{
		return getDeliveryChannelImpl(context).isEnabledInMCEProperties(config);
	}

	public static boolean isReRegistrationNeeded(Context context)
	{
		// The channel id here comes from the registration client's details, not from
		// RegistrationPreferences as in getRegistrationId.
		String channelId = MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId();

		if (channelId == null)
		{
			return false;
		}
		else
		{
			return getDeliveryChannelImpl(context).isReRegistrationNeeded(context);
		}
	}

	public static boolean reRegister(Context context)
	{
		return getDeliveryChannelImpl(context).reRegister(context);
	}

	public static boolean register(Context context)
	{
		return getDeliveryChannelImpl(context).register(context);
	}

	public static void setDeliveryChannel(Context context, MceSdkConfiguration.MessagingService messagingService)
	{
		// Any value other than fcm, null included, selects the GCM class name.
		String deliveryChannel = messagingService == MceSdkConfiguration.MessagingService.fcm
				? "com.ibm.mce.sdk.fcm.FcmDeliveryChannel"
				: "com.ibm.mce.sdk.gcm.GcmDeliveryChannel";
		if (messagingService == MceSdkConfiguration.MessagingService.fcm)
		{
			Logger.d(TAG, "Setting delivery channel to FCM");
		}
		else
		{
			Logger.d(TAG, "Setting delivery channel to GCM");
		}

		RegistrationPreferences.setDeliveryChannelImpl(context, deliveryChannel);
	}

	/**
	 * Implementation of a delivery channel that should be used when the sdk
	 * cannot retrieve a delivery channel from the prefs. This class does not
	 * log or register anything when called.
	 */
	private static class SdkNotInitialized extends DeliveryChannelImpl
	{
		@Override
		public String getAppKey(MceSdkConfiguration config)
		{
			return null;
		}

		@Override
		public String getChannelType()
		{
			return null;
		}

		@Override
		public String getRegistrationIdInternal(Context context)
		{
			return null;
		}

		@Override
		public boolean handleUpdatedConfig(MceSdkConfiguration config, Context context)
		{
			return false;
		}

		@Override
		public void initializeChannel(Context context, MceSdkConfiguration config)
		{
		}

		@Override
		public boolean isEnabledInMCEProperties(MceSdkConfiguration config)
		{
			return false;
		}

		@Override
		public boolean isReRegistrationNeeded(Context context)
		{
			return false;
		}

		@Override
		public boolean reRegister(Context context)
		{
			return false;
		}

		@Override
		public boolean register(Context context)
		{
			return false;
		}
	}

	/**
	 * Returns the same null and false results as SdkNotInitialized. Every override except
	 * handleUpdatedConfig also logs an error, which makes a failed class load visible.
	 */
	private static class UnknownDeliveryChannel extends DeliveryChannelImpl
	{
		@Override
		public String getAppKey(MceSdkConfiguration config)
		{
			Logger.e(TAG, "No delivery channel found");
			return null;
		}

		@Override
		public String getChannelType()
		{
			Logger.e(TAG, "No delivery channel found");
			return null;
		}

		@Override
		public String getRegistrationIdInternal(Context context)
		{
			Logger.e(TAG, "No delivery channel found");
			return null;
		}

		@Override
		public boolean handleUpdatedConfig(MceSdkConfiguration config, Context context)
		{
			return false;
		}

		@Override
		public void initializeChannel(Context context, MceSdkConfiguration config)
		{
			Logger.e(TAG, "No delivery channel found");
		}

		@Override
		public boolean isEnabledInMCEProperties(MceSdkConfiguration config)
		{
			Logger.e(TAG, "No delivery channel found");
			return false;
		}

		@Override
		public boolean isReRegistrationNeeded(Context context)
		{
			Logger.e(TAG, "No delivery channel found");
			return false;
		}

		@Override
		public boolean reRegister(Context context)
		{
			Logger.e(TAG, "No delivery channel found");
			return false;
		}

		@Override
		public boolean register(Context context)
		{
			Logger.e(TAG, "No delivery channel found");
			return false;
		}
	}
}
