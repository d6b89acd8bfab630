/*
 * Reads the app key, sender id and registration details for a context, and starts registration
 * with a given configuration.
 */
package com.ibm.mce.sdk.api.registration;

import android.content.Context;

import com.ibm.mce.sdk.api.MceSdkConfiguration;

public interface RegistrationClient {

    String getAppKey(Context context);

    RegistrationDetails getRegistrationDetails(Context context);

    String getSenderId(Context context);

    void start(Context context, MceSdkConfiguration configuration);
}
