/*
 * Handles an inbox-open action by queuing an inbox messageOpened event, with the message id when
 * the payload has one; it never suppresses display, and init and update do nothing.
 */
package com.ibm.mce.sdk.plugin.inbox;

import android.content.Context;
import android.os.Bundle;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.notification.MceNotificationAction;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.events.EventsManager;

import org.json.JSONObject;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The "openInboxMessage" notification action: reports the opened inbox message.
 */
public class InboxMessageAction implements MceNotificationAction {

    @Override
    public void init(Context context, JSONObject initOptions) {
    }

    @Override
    public void update(Context context, JSONObject updateOptions) {
    }

    @Override
    public boolean shouldDisplayNotification(Context context, NotificationDetails notificationDetails, Bundle payload) {
        // Always true, so this action never hides a notification.
        return true;
    }

    @Override
    public void handleAction(Context context, String type, String name, String attribution, String mailingId,
                             Map<String, String> payload, boolean fromNotification) {
        List<Attribute> attributes = new LinkedList<Attribute>();
        // The message id comes from the payload's value entry; a null payload map throws
        // NullPointerException.
        String messageId = payload.get("value");
        if (messageId != null) {
            attributes.add(new StringAttribute("inboxMessageId", messageId));
        }
        // The event carries the current time and the action's attribution and mailing id, and the
        // false flag is passed straight to EventsManager.addEvent.
        EventsManager.addEvent(context, new Event("inbox", "messageOpened", new Date(), attributes, attribution,
                mailingId), false);
    }
}
