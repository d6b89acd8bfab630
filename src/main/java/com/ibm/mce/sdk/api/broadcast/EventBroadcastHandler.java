package com.ibm.mce.sdk.api.broadcast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.ibm.mce.sdk.api.attribute.AttributesOperation;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.location.MceLocation;

import java.util.Date;
import java.util.List;

/**
 * Receives the events broadcast by the SDK, as dispatched by {@link EventBroadcastUtil}.
 */
public interface EventBroadcastHandler {

	/**
	 * Called for a received push message. The payload bundle has the alert and mce keys removed
	 * before the call.
	 */
	public abstract void onMessage(Context context, NotificationDetails details, Bundle payload);
	/**
	 * Method called when a broadcast that is not an mce broadcast is received.
	 * 
	 * @param context Current context
	 * @param intent The intent received by the receiver.
	 */
	public abstract void onNonMceBroadcast(Context context, Intent intent);
	/**
	 * Receives the intent with the SDK routing extras removed and its original package and action
	 * restored.
	 */
	public abstract void onIllegalNotification(Context context, Intent intent);
	/**
	 * Method called when a location update is broadcast.
	 * 
	 * @param context Current context
	 * @param location The new location data.
	 * 
	 */
	public void onLocationUpdate(Context context, Location location);
	
	/**
	 * Method called when we receive either geofence or ibeacon data.
	 * 
	 * @param context Current context
	 * @param location The new location data.
	 * @param type The location type (geofence or ibeacon).
	 * @param eventType The event type  (entry, exit or dwell) 
	 * 
	 */
	public void onLocationEvent(Context context, MceLocation location, LocationType type, LocationEventType eventType);

	/**
	 * Each of these receives only the context; no data is taken from the broadcast.
	 */
	public void onSdkRegistered(Context context);
	public void onDeliveryChannelRegistered(Context context);

	/**
	 * Method called when the sdk registration changes.
	 * 
	 * @param context Current context
	 * 
	 */
	public void onSdkRegistrationChanged(Context context);
	/**
	 * errorId comes from the ERROR_ID extra and may be null.
	 */
	public void onC2dmError(Context context, String errorId);
	public void onNotificationAction(
		Context context, 
		Date eventTime, 
		String pushType, 
		String actionType, 
		String actionValue
	);
	public void onSessionStart(Context context, Date eventTime);
	/**
	 * seconds is the SESSION_LENGTH extra, and is 0 when that extra is missing.
	 */
	public void onSessionEnd(Context context, Date eventTime, long seconds);
	public void onEventsSend(Context context, List<Event> events);
	/**
	 * Exactly one of the operation's attributes or keys lists is non-null, depending on its type.
	 */
	public void onAttributesOperation(Context context, AttributesOperation operation);
	
	public enum LocationType
	{
		geofence,
		ibeacon
	}
	
	public enum LocationEventType
	{
		enter,
		exit,
		dwell
	}

	static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5725E28, 5725S01, 5725I03\n\u05B2\u00a9 Copyright Acme Co. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Co.\n\n";
}
