/*
 * Keeps the last Zebra client id the server accepted in the SDK preferences, and builds the URL
 * that ZebraManager sends registration payloads to. ZebraManager compares the stored id with the
 * one it just read to decide whether to register. It stores the new id only after the server
 * accepts it.
 */
package com.ibm.mce.sdk.zebra;

import android.content.Context;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;

public class ZebraPreferences extends Preferences {
	
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright IBM Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	
	private static final String ZEBRA_CLIENT_ID_KEY = "zebraClientId";
	
	/**
	 * Single shared builder, which ZebraManager reaches as ZebraPreferences.URL.
	 */
	static final ZebraRegistrationUrl URL = new ZebraRegistrationUrl();

	/**
	 * Returns null when no id has been stored, and ZebraManager treats null as never registered.
	 */
	public static String getZebraClientId(Context context) {
		return getString(context, ZEBRA_CLIENT_ID_KEY, null);
	}
	
	public static void setZebreaClientId(Context context, String zebraClientId) {
		setString(context, ZEBRA_CLIENT_ID_KEY, zebraClientId);
	}
	
	/**
	 * Returns the Zebra registration URL
	 * <BASE_URL>/dla/1.0/apps/<appKey>/users/<userId>/channels/<channelId>/register
	 */
	static class ZebraRegistrationUrl extends MceServerUrl {
		
		static final String REGISTER_PART = "register";
		
		final String getZebraRegistrationUrl(Context context) {
			return getZebraRegistrationUrl(getBaseUrl(), context);
		}
		
		final String getZebraRegistrationUrl(String base, Context context) {
			RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
			// The registration details and the app key are looked up on every call, so the URL
			// always carries the current user and channel ids.
			return buildURL(base, "dla", "1.0", "apps", MceSdk.getRegistrationClient().getAppKey(context), "users", details.getUserId(), "channels", details.getChannelId(), REGISTER_PART);
		}
	}
	
}
