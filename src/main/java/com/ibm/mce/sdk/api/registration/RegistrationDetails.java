/*
 * Read access to registration state: channel id, user id, push token and push flag.
 */
package com.ibm.mce.sdk.api.registration;

public interface RegistrationDetails {

    String getChannelId();

    String getPushToken();

    String getUserId();

    boolean isPushRegistered();
}
