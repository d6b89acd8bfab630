/*
 * Receives the broadcast fired when a notification action is tapped. It rebuilds the action's
 * payload from the intent extras and dispatches to the action registered for the type. Input
 * actions use the inline reply path on Android N and above, and a custom input screen below that.
 * Other actions have handleAction called directly. Finally, it records a "simpleNotification"
 * event itself for every action except MceNotificationActionImpl and InboxMessageAction; the
 * former sends its own click event.
 */
package com.ibm.mce.sdk.notification;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.notification.MceCustomNotificationInput;
import com.ibm.mce.sdk.api.notification.MceInputNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationActionRegistry;
import com.ibm.mce.sdk.events.EventsManager;
import com.ibm.mce.sdk.plugin.inbox.InboxMessageAction;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NotifActionReceiver extends BroadcastReceiver {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    private static final String TAG = "NotifActionReceiver";

    /**
     * Cancels the notification identified by the "mce.notif.id" extra and closes the shade. It
     * then opens the action's custom input screen, if one is supplied. The action's handleAction
     * is not called here, and when getCustomInput returns null nothing further happens.
     */
    private void handleCustomInputAction(Context context, android.content.Intent intent, MceNotificationAction mceNotificationAction, String type, String name, String attribution, String mailingId, Map<String, String> payload) {
        MceInputNotificationAction mceInputNotificationAction = (MceInputNotificationAction)mceNotificationAction;
        Bundle extras = intent.getExtras();
        int notificationId = extras.getInt("mce.notif.id");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        MceCustomNotificationInput inputScreen = mceInputNotificationAction.getCustomInput();

        Intent closeSystemDlg = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeSystemDlg);

        if (inputScreen != null) {
            inputScreen.createCustomInput(context, type, name, attribution, mailingId, payload);
        }
    }

    /**
     * RemoteInput.getResultsFromIntent needs API 20, which the KITKAT_WATCH target reflects; the
     * caller only uses this on Android N and above.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private void handleInputAction(Context context, android.content.Intent intent, final MceNotificationAction mceNotificationAction, final String type, final String name, final String attribution, final String mailingId, final Map<String, String> payload) {
        final MceInputNotificationAction mceInputNotificationAction = (MceInputNotificationAction)mceNotificationAction;
        Bundle extras = intent.getExtras();
        final int notificationId = extras.getInt("mce.notif.id");

        Bundle results = RemoteInput.getResultsFromIntent(intent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the typed reply stored under "mce.input.value", so the intent must carry
        // RemoteInput results with that key.
        String value = results.getCharSequence("mce.input.value").toString();

        notificationManager.cancel(notificationId);

        Intent closeSystemDlg = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeSystemDlg);

        // The typed text is passed ahead of the type, and tracking is always requested.
        mceInputNotificationAction.handleAction(context, value, type, name, attribution, mailingId, payload, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        // The intent must carry extras, because they are read here without a check.
        for (String key : intent.getExtras().keySet()) {
            Logger.d(TAG, "action extra: " + key + " -> " + intent.getExtras().get(key));
        }
        String type = intent.getStringExtra("MCE.notif.type");
        String name = intent.getStringExtra("MCE.notif.name");
        String attribution = intent.getStringExtra("MCE.attribution");
        String mailingId = intent.getStringExtra("MCE.mailingId");
        Logger.v(TAG, "onReceive attribution: " + attribution + ", mailingId: " + mailingId);

        // The "MCE.payload" bundle must be present; each of its values is stored in its toString
        // form.
        Bundle payloadBundle = intent.getBundleExtra("MCE.payload");

        Map<String, String> payload = new HashMap<String, String>();
        // These three source entries are put first, so payload bundle entries with the same keys
        // overwrite them.
        payload.put("com.ibm.mce.sdk.NOTIF_SOURCE", intent.getExtras().getString("alert"));
        payload.put("com.ibm.mce.sdk.NOTIF_SOURCE_PAYLOAD", intent.getExtras().getString("mce"));
        payload.put("com.ibm.mce.sdk.NOTIF_SOURCE_ID", intent.getExtras().getString("com.ibm.mce.sdk.NOTIF_SOURCE_ID"));
        for (String key : payloadBundle.keySet()) {
            payload.put(key, payloadBundle.get(key).toString());
        }

        // The result is used without a null check, so an action must be registered for every type
        // this receiver handles.
        MceNotificationAction mceNotificationAction = MceNotificationActionRegistry.getNotificationAction(type);
        Logger.d(TAG, "Handling notification action: type: " + type + ", name: " + name + " , attribution: " + attribution +
                ", payload: " + payload + " with action: " + mceNotificationAction);
        if (mceNotificationAction instanceof MceInputNotificationAction) {
            if (NotificationsUtility.isAndroidNorAbove()) {
                handleInputAction(context, intent, mceNotificationAction, type, name, attribution, mailingId, payload);
            } else {
                handleCustomInputAction(context, intent, mceNotificationAction, type, name, attribution, mailingId, payload);
            }
        } else {
            mceNotificationAction.handleAction(context, type, name, attribution, mailingId, payload, true);
        }

        // The event is named after the action type. Its attributes are the action name, when
        // present, and every payload entry, including the three source entries.
        if (!(mceNotificationAction instanceof MceNotificationActionImpl) && !(mceNotificationAction instanceof InboxMessageAction)) {
            List<Attribute> attributes = new LinkedList<Attribute>();
            if(name != null) {
                attributes.add(new StringAttribute("name", name));
            }
            for (String key : payload.keySet()) {
                attributes.add(new StringAttribute(key, payload.get(key)));
            }

            EventsManager.addEvent(context, new Event("simpleNotification", type, new Date(), attributes,
                    attribution, mailingId), false);
        }
    }
}
