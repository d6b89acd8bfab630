package com.ibm.mce.sdk.api.notification;

import android.content.Context;

import java.util.Map;

/**
 * Shows the app's own input screen for an input action on devices without notification input.
 */
public interface MceCustomNotificationInput {

    /**
     * Gets the same action details as handleAction, except the input text, which the app's own
     * screen collects.
     */
    void createCustomInput(Context context, String type, String name, String attribution, String mailingId,
                           Map<String, String> payload);
}
