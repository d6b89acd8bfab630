/*
 * Receives broadcasts from the IBM MCE SDK. onReceive forwards every broadcast that has an action
 * to PushGcmIntentService, rewriting SDK message deliveries into a GCM receive intent that carries
 * the SDK's extras bundle. It then lets EventBroadcastUtil dispatch the same incoming intent to
 * the callback methods here. Most callbacks only log; onMessage logs the subject and text when
 * details exist and passes the extras to InAppManager, with the attribution and mailing id when
 * present.
 */
package com.miritix.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.miritix.app.App;
import com.ibm.mce.sdk.api.MceBroadcastReceiver;
import com.ibm.mce.sdk.api.attribute.AttributesOperation;
import com.ibm.mce.sdk.api.broadcast.EventBroadcastHandler;
import com.ibm.mce.sdk.api.broadcast.EventBroadcastUtil;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.location.MceLocation;
import com.ibm.mce.sdk.plugin.inapp.InAppManager;

import java.util.Date;
import java.util.List;

public class PushBroadcastReceiver extends MceBroadcastReceiver {

    public PushBroadcastReceiver() {
    }

    @Override
    public void onSdkRegistered(Context context) {
        App.log().debug(this, "onSdkRegistered");
    }

    @Override
    public void onDeliveryChannelRegistered(Context context) {
        App.log().debug(this, "onDeliveryChannelRegistered");
    }

    @Override
    public void onSdkRegistrationChanged(Context context) {
        App.log().debug(this, "onSdkRegistrationChanged");
    }

    @Override
    public void onMessage(Context context, NotificationDetails details, Bundle extras) {
        App.log().debug(this, "onMessage");
        // details may be null; the in-app call below still runs, with null attribution and mailing
        // id.
        if (details != null) {
            App.log().info(this, "-- SDK delivery channel message received");
            App.log().info(this, "Subject is: " + details.getSubject());
            App.log().info(this, "Message is: " + details.getMessage());
        }

        // Each conditional checks both details and its payload, so either being null passes null
        // instead of throwing.
        InAppManager.handleNotification(
                context, extras, details != null && details.getMceNotificationPayload() != null ? details.getMceNotificationPayload().getAttribution() : null,
                details != null && details.getMceNotificationPayload() != null ? details.getMceNotificationPayload().getMailingId() : null);

    }

    @Override
    public void onC2dmError(Context context, String errorId) {
        App.log().error(this, "onC2dmError");
    }

    @Override
    public void onSessionStart(Context context, Date date) {
        App.log().debug(this, "onSessionStart");
    }

    @Override
    public void onSessionEnd(Context context, Date date, long duration) {
        App.log().debug(this, "onSessionEnd");
    }

    @Override
    public void onNotificationAction(Context context, Date date, String string, String string2, String string3) {
        App.log().debug(this, "onNotificationAction");
    }

    @Override
    public void onAttributesOperation(Context context, AttributesOperation attributesOperation) {
        App.log().debug(this, "onAttributesOperation");
    }

    @Override
    public void onEventsSend(Context context, List<Event> list) {
        App.log().debug(this, "onEventsSend");
    }

    @Override
    public void onIllegalNotification(Context context, Intent intent) {
        App.log().debug(this, "onIllegalNotification");
    }

    @Override
    public void onNonMceBroadcast(Context context, Intent intent) {
        App.log().debug(this, "onNonMceBroadcast");
    }

    @Override
    public void onLocationEvent(Context context, MceLocation mceLocation, EventBroadcastHandler.LocationType locationType, EventBroadcastHandler.LocationEventType locationEventType) {
        App.log().debug(this, "onLocationEvent");
    }

    @Override
    public void onLocationUpdate(Context context, Location location) {
        App.log().debug(this, "onLocationUpdate");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are dropped before either the service or the SDK handler
        // sees them.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        // Every broadcast with an action is redirected to PushGcmIntentService, whatever its type; a
        // message that the SDK received goes as GCM delivered it (the SDK passes its extras in a
        // bundle), which is what the service reads. Setting the component mutates any other intent,
        // and the SDK handler below then receives that changed intent.
        ComponentName cn = new ComponentName(context.getPackageName(),
                PushGcmIntentService.class.getName());
        // The bundle holds the message extras as delivered; it is only used when the feedback key
        // marks a received message.
        Bundle message = intent.getBundleExtra("com.ibm.mce.sdk.BUNDLE_EXTRAS");
        // Only MESSAGE_RECEIVED with a bundle gets the new RECEIVE intent; every other broadcast
        // reuses the incoming intent itself.
        Intent service = message != null && "MESSAGE_RECEIVED".equals(intent.getStringExtra("FEEDBACK_KEY"))
                ? new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message) : intent;

        // From API 26 a background start must use startForegroundService, and the service must
        // then call startForeground in time, which PushGcmIntentService does in
        // showNotificationForOreoAndAbove.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service.setComponent(cn));
        } else {
            context.startService(service.setComponent(cn));
        }

        // Catching Throwable keeps an SDK failure from escaping onReceive; the service has already
        // been started by this point.
        try {
            EventBroadcastUtil.handleBroadcast(context, intent, this);
        } catch (Throwable t) {
            App.log().error(this, "Unexpected error", t);
        }
    }

}
