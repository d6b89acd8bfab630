/*
 * Holds a snapshot of the channel id, user id and push token.
 * RegistrationClientImpl.getRegistrationDetails builds it from stored preferences, and later
 * preference changes do not alter it.
 */
package com.ibm.mce.sdk.registration;

import com.ibm.mce.sdk.api.registration.RegistrationDetails;

public class RegistrationDetailsImpl implements RegistrationDetails {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private String channelId;
	private String userId;
	private String pushToken;

	/**
	 * Package-private, so only code in this package creates instances. Each argument may be null.
	 */
	RegistrationDetailsImpl(String channelId, String userId, String pushToken) {
		this.channelId = channelId;
		this.userId = userId;
		this.pushToken = pushToken;
	}

	@Override
	public String getChannelId() {
		return channelId;
	}

	@Override
	public String getPushToken() {
		return pushToken;
	}

	@Override
	public String getUserId() {
		return userId;
	}
	
	@Override
	public boolean isPushRegistered() {
		// Treats a null, empty or whitespace-only token as not registered; for example "  " gives
		// false.
		return pushToken != null && pushToken.trim().length() > 0;
	}
}
