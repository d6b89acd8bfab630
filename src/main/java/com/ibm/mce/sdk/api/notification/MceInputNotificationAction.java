package com.ibm.mce.sdk.api.notification;

import android.content.Context;

import java.util.Map;

/**
 * A notification action that takes text typed by the user.
 */
public interface MceInputNotificationAction extends MceNotificationAction {

    /**
     * The app's screen used where a notification can't take the user's input directly.
     */
    MceCustomNotificationInput getCustomInput();

    /**
     * Same as the base handleAction, plus the text the user typed.
     */
    void handleAction(Context context, String input, String type, String name, String attribution,
                      String mailingId, Map<String, String> payload, boolean fromNotification);
}
