/*
 * Appends the push's in-app message, tagged with attribution and mailing id, to a JSON array kept
 * in preferences under inAppMessages.
 */
package com.ibm.mce.sdk.plugin.inapp;

import android.content.Context;
import android.os.Bundle;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the in-app messages that arrive in a push payload (extra "inApp") for the app to show.
 */
public class InAppManager {

    private static final String TAG = "InAppManager";
    private static final String IN_APP_MESSAGES = "inAppMessages";

    public static void handleNotification(Context context, Bundle extras, String attribution, String mailingId) {
        // No extras, or no inApp string, means the push carries no message and nothing is stored.
        String inApp = extras != null ? extras.getString("inApp") : null;
        if (inApp == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject(inApp);
            if (attribution != null) {
                message.put("attribution", attribution);
            }
            if (mailingId != null) {
                message.put("mailingId", mailingId);
            }
            // Read-modify-write of the stored array: an unset preference starts from an empty
            // array, and a malformed stored array ends in the catch without saving.
            JSONArray messages = new JSONArray(Preferences.getString(context, IN_APP_MESSAGES, "[]"));
            messages.put(message);
            Preferences.setString(context, IN_APP_MESSAGES, messages.toString());
            Logger.d(TAG, "Stored in-app message " + message);
        } catch (JSONException e) {
            Logger.e(TAG, "Bad in-app payload " + inApp, e);
        }
    }
}
