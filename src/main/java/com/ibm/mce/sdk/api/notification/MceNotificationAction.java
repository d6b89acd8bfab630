/*
 * Contract for one action type's handler. It is set up with init options and changed later with
 * update options. It is asked whether a notification should be shown for a payload, and runs with
 * the action's campaign ids and payload map.
 */
package com.ibm.mce.sdk.api.notification;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

/**
 * Handles one notification action type (registered in MceNotificationActionRegistry).
 */
public interface MceNotificationAction {

    void init(Context context, JSONObject initOptions);

    void update(Context context, JSONObject updateOptions);

    boolean shouldDisplayNotification(Context context, NotificationDetails notificationDetails, Bundle payload);

    void handleAction(Context context, String type, String name, String attribution, String mailingId,
                      Map<String, String> payload, boolean fromNotification);
}
