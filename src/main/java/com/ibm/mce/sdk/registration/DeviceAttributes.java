/*
 * Reads device and app attributes and keeps the last reported values in Preferences, so that
 * changes can be found on later runs. initAttributes stores the current values and returns all six
 * attributes, locale included. getUpdatedAttributes compares five of them with the stored values,
 * writes back the changed ones and returns only those. With nothing stored, all five count as
 * changed, because stored null or "-1" never matches a current value. Locale is stored only by
 * updateLocaleAttribute and is not compared.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.NumberAttribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceAttributes {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	/** Basic logging tag. */
	private static final String TAG = "DeviceAttributes";

	/**
	 * Looks up this app's own package with flags 0 and returns its versionName.
	 */
	private static String getApplicationVersion(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static Attribute getApplicationVersionAttribute(Context context) throws PackageManager.NameNotFoundException {
		return new StringAttribute("applicationVersion", getApplicationVersion(context));
	}

	/**
	 * Falls back to "wifi" when the SIM operator name is null or empty, for example on a device
	 * with no SIM. Otherwise it returns the operator name as given.
	 */
	private static String getCarrier(Context context) {
		String carrier = "wifi";

		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));

		// check if there is carrier
		String simOperatorName = telephonyManager.getSimOperatorName();
		if (simOperatorName != null && simOperatorName.length() != 0) {
			carrier = simOperatorName;
		}

		return carrier;
	}

	public static Attribute getCarrierAttribute(Context context) {
		return new StringAttribute("carrier", getCarrier(context));
	}

	private static String getDeviceModel() {
		// Joins the model and the device name with one space. The change check compares this whole
		// string.
		return Build.MODEL + " " + Build.DEVICE;
	}

	public static Attribute getDeviceModelAttribute() {
		return new StringAttribute("deviceModel", getDeviceModel());
	}

	private static String getLocale() {
		// Returns a human-readable name in the default locale's language, for example "English
		// (United States)" for en_US, rather than a code.
		return Locale.getDefault().getDisplayName();
	}

	public static Attribute getLocaleAttribute() {
		return new StringAttribute("locale", getLocale());
	}

	private static int getOSVersion() {
		// The platform API level as an integer, for example 21. It is stored as a string and
		// parsed back for comparison.
		return Build.VERSION.SDK_INT;
	}

	public static Attribute getOsVersionAttribute() {
		return new NumberAttribute("osVersion", getOSVersion());
	}

	private static String getSdkVersion() {
		return MceSdk.getSdkVerNumber();
	}

	public static Attribute getSdkVersionAttribute() {
		return new StringAttribute("sdkVersion", getSdkVersion());
	}

	/**
	 * Gets the updated device attributes. This method is called in order for
	 * the sdk to find if any of the device attributes were updated.
	 * 
	 * @param context The context.
	 * @return The list of updated device attributes.
	 * @throws NameNotFoundException If the application package is not found.
	 */
	public static List<Attribute> getUpdatedAttributes(Context context) throws PackageManager.NameNotFoundException {
		// The initial capacity matches the five attributes checked below.
		List<Attribute> updatedAttributes = new ArrayList<Attribute>(5);

		// Check application version
		String currentAppVersion = getApplicationVersion(context);
		// The null default means a first run with nothing stored reports the app version as
		// changed.
		String oldAppVersion = Preferences.getString(context, "applicationVersion", null);
		Logger.d(TAG, "Comparing app version: old: " + oldAppVersion + " current: " + currentAppVersion);
		if (!currentAppVersion.equals(oldAppVersion)) {
			// Writing the new value back means the next call reports this attribute only if it
			// changes again.
			Preferences.setString(context, "applicationVersion", currentAppVersion);
			updatedAttributes.add(getApplicationVersionAttribute(context));
		}

		//	Check OS version
		int curOSVersion = getOSVersion();
		String storedOsVersion = Preferences.getString(context, "osVersion", "-1");
		// With the default "-1", no real API level matches, so the OS version is reported on the
		// first check. A stored value that is not an integer makes parseInt throw
		// NumberFormatException.
		int osVersion = Integer.parseInt(storedOsVersion);
		Logger.d(TAG, "Comparing os version: old: " + osVersion + " current: " + curOSVersion);
		if (osVersion != curOSVersion) {
			updatedAttributes.add(getOsVersionAttribute());
			String curOSVersionString = String.valueOf(curOSVersion);
			Preferences.setString(context, "osVersion", curOSVersionString);
		}

		// Check device model
		String curDeviceModel = getDeviceModel();
		String oldDeviceModel = Preferences.getString(context, "deviceModel", null);
		Logger.d(TAG, "Comparing device models: old: " + oldDeviceModel + " current: " + curDeviceModel);
		if (!curDeviceModel.equals(oldDeviceModel)) {
			Preferences.setString(context, "deviceModel", curDeviceModel);
			updatedAttributes.add(getDeviceModelAttribute());
		}

		// Check sdk version
		String curSdkVersion = getSdkVersion();
		String oldSdkVersion = Preferences.getString(context, "sdkVersion", null);
		Logger.d(TAG, "Comparing sdk versions: old: " + oldSdkVersion + " current: " + curSdkVersion);
		if (!curSdkVersion.equals(oldSdkVersion)) {
			Preferences.setString(context, "sdkVersion", curSdkVersion);
			updatedAttributes.add(getSdkVersionAttribute());
		}

		// Check carrier
		String carrier = getCarrier(context);
		String oldCarrier = Preferences.getString(context, "carrier", null);
		Logger.d(TAG, "Comparing carrier: old: " + oldCarrier + " current: " + carrier);
		// A switch between a SIM operator and "wifi", or between two operators, counts as a
		// carrier change.
		if (!carrier.equals(oldCarrier)) {
			Preferences.setString(context, "carrier", carrier);
			updatedAttributes.add(getCarrierAttribute(context));
		}

		Logger.d(TAG, "Found " + updatedAttributes.size() + " updated device attributes");
		return updatedAttributes;
	}

	/**
	 * Initializes the device attributes.
	 * 
	 * @param context The context.
	 * @return The list of attributes.
	 * @throws NameNotFoundException If the application package is not found.
	 */
	public static List<Attribute> initAttributes(Context context) throws PackageManager.NameNotFoundException {
		// Every value except locale is stored as it is added, so a following getUpdatedAttributes
		// returns an empty list until something changes.
		List<Attribute> attributes = new ArrayList<Attribute>(5);

		//Save OS version
		Attribute osVersionAttribute = getOsVersionAttribute();
		Preferences.setString(context, "osVersion", String.valueOf(osVersionAttribute.getValue()));
		attributes.add(osVersionAttribute);

		//Save device model
		Attribute deviceModelAttribute = getDeviceModelAttribute();
		Preferences.setString(context, "deviceModel", String.valueOf(deviceModelAttribute.getValue()));
		attributes.add(deviceModelAttribute);

		//Save sdk version
		Attribute sdkVersionAttribute = getSdkVersionAttribute();
		Preferences.setString(context, "sdkVersion", String.valueOf(sdkVersionAttribute.getValue()));
		attributes.add(sdkVersionAttribute);

		//Get locale
		attributes.add(getLocaleAttribute());

		//Save application version
		Attribute applicationVersionAttribute = getApplicationVersionAttribute(context);
		Preferences.setString(context, "applicationVersion", String.valueOf(applicationVersionAttribute.getValue()));
		attributes.add(applicationVersionAttribute);

		//Save carrier
		Attribute carrierAttribute = getCarrierAttribute(context);
		Preferences.setString(context, "carrier", String.valueOf(carrierAttribute.getValue()));
		attributes.add(carrierAttribute);

		return attributes;
	}

	/**
	 * Updates the device locale attribute.
	 * 
	 * @param context The context.
	 * @return Returns the locale attribute that was updated.
	 */
	public static Attribute updateLocaleAttribute(Context context) {
		// Stores and returns the current locale without comparing it to the stored one. getLocale
		// is read twice, once for each use.
		Preferences.setString(context, "locale", getLocale());
		return new StringAttribute("locale", getLocale());
	}
}
