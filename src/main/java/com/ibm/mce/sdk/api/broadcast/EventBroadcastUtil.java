/*
 * Turns SDK broadcast intents into calls on an EventBroadcastHandler. handleBroadcast first checks
 * the intent action. For the SDK notifier action, it reads a feedback key naming a
 * Constants.Feedback.BroadcastAction and a bundle of extras. It then parses those extras, many of
 * which are JSON strings, into typed values and calls at most one matching handler method. Intents
 * with any other action go to onNonMceBroadcast unchanged. Parse failures are logged or dropped
 * quietly and never reach the handler, and the class keeps no state between calls.
 */
package com.ibm.mce.sdk.api.broadcast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.AttributesOperation;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.attributes.AttributeJson;
import com.ibm.mce.sdk.beacons.IBeaconsJson;
import com.ibm.mce.sdk.events.EventJson;
import com.ibm.mce.sdk.location.LocationUtil;
import com.ibm.mce.sdk.location.MceLocation;
import com.ibm.mce.sdk.location.MceLocationJson;
import com.ibm.mce.sdk.notification.NotificationsUtility;
import com.ibm.mce.sdk.registration.DeliveryChannelImpl;
import com.ibm.mce.sdk.util.Logger;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class used to handle the broadcasted events sent from the SDK.
 */
public class EventBroadcastUtil {
	/**
	 * Log tag passed to every Logger call in this class.
	 */
	private final static String TAG = "EventBroadcastUtil";
	
	/**
	 * Take a broadcasted event and the handler that will be utilizing it and parse the event data.
	 * 
	 * @param context Current context
	 * @param intent The broadcasted intent that will be processed by the MCE sdk.
	 * @param handler The handler we are processing the parsed data for.
	 */
	public static void handleBroadcast(Context context, Intent intent, EventBroadcastHandler handler){
		Logger.d(TAG, "broadcast received: notification = " + intent.getAction());
		
		// Only this exact action string is decoded; every other action falls through to the else
		// branch.
		if (intent.getAction().equals("com.ibm.mce.sdk.NOTIFIER"))
		{
			String broadcastActionName = intent.getStringExtra("FEEDBACK_KEY");
			// A notifier intent without a feedback key is ignored entirely: no handler method runs
			// and nothing is logged.
			if (broadcastActionName == null)
			{
				return;
			}
			
			// Most cases below read their data from this one bundle rather than from the intent's
			// top-level extras.
			Bundle extras = intent.getBundleExtra("com.ibm.mce.sdk.BUNDLE_EXTRAS");
			
			try
			{
				// valueOf throws IllegalArgumentException for a name that is not an enum constant,
				// and the outer catch logs it as an unknown broadcast.
				switch (Constants.Feedback.BroadcastAction.valueOf(broadcastActionName))
				{
					case MESSAGE_RECEIVED:
						Logger.d(TAG, "Broadcast receiver received a notification");
						try
						{
							// Details are extracted from the full bundle first; only afterwards
							// are the alert and mce keys removed, so onMessage receives the same
							// bundle minus those two entries.
							NotificationDetails notificationDetails = NotificationsUtility.extractNotificationDetails(
								context,
								extras
							);
							
							// Clean up alert notification details
							extras.remove("alert");
							extras.remove("mce");
							
							// pass all the payload data
							handler.onMessage(context, notificationDetails, extras);
						} catch (JSONException e)
						{
							// Caught here rather than by the outer catch, so a malformed message
							// is logged and onMessage is skipped.
							Logger.e(TAG, "Failed to parse delivery channel message", e);
						}
						break;
					case SDK_REGISTERED:
						Logger.d(TAG, "Broadcast receiver received an sdk registration event");
						handler.onSdkRegistered(context);
						break;
					case DELIVERY_CHANNEL_REGISTERED:
						Logger.d(TAG, "Broadcast receiver received a delivery channel registration event");
						handler.onDeliveryChannelRegistered(context);
						break;
					case SDK_REGISTRATION_CHANGED:
						Logger.d(TAG, "Broadcast receiver received a sdk registration changed event");
						handler.onSdkRegistrationChanged(context);
						break;
					case SDK_ERROR:
						Logger.d(TAG, "Broadcast receiver received a registration error");
						// Unlike the other cases, the error id is read from the intent itself, not
						// from the extras bundle.
						handler.onC2dmError(context, intent.getStringExtra("com.ibm.mce.sdk.ERROR_ID_EXTRA"));
						break;
					case SESSION_START:
						Logger.d(TAG, "Broadcast receiver received a session start event");
						// The time is stored as epoch milliseconds; a missing key makes
						// Bundle.getLong return 0, which gives the epoch as the date.
						Date startEventTime = new Date(extras.getLong("com.ibm.mce.sdk.EVENT_TIME"));
						handler.onSessionStart(context, startEventTime);
						break;
					case SESSION_END:
						Logger.d(TAG, "Broadcast receiver received a session end event");
						Date endEventTime = new Date(extras.getLong("com.ibm.mce.sdk.EVENT_TIME"));
						// Passed through without conversion as the handler's seconds argument; a
						// missing key yields 0.
						long sessionLength = extras.getLong("com.ibm.mce.sdk.SESSION_LENGTH");
						handler.onSessionEnd(context, endEventTime, sessionLength);
						break;
					case NOTIFICATION_ACTION:
						Logger.d(TAG, "Broadcast receiver received a notification event");
						Date notificationActionEventTime = new Date(extras.getLong("com.ibm.mce.sdk.EVENT_TIME"));
						// A missing string key yields null, which is passed to the handler as is.
						String pushType = extras.getString("com.ibm.mce.sdk.PUSH_TYPE");
						String actionType = extras.getString("com.ibm.mce.sdk.ACTION_TYPE");
						String actionValue = extras.getString("com.ibm.mce.sdk.ACTION_VALUE");
						
						handler.onNotificationAction(
							context,
							notificationActionEventTime,
							pushType,
							actionType,
							actionValue
						);
						break;
					case ATTRIBUTES_OPERATION:
						Logger.d(TAG, "Broadcast receiver received a attributes operation event");
						// The empty-string default makes valueOf throw IllegalArgumentException
						// when the key is absent, so the outer catch logs an unknown broadcast and
						// the handler is not called.
						AttributesOperation.Type operationType = AttributesOperation.Type.valueOf(extras.getString("com.ibm.mce.sdk.OPERATION_TYPE", ""));
						AttributesOperation operation = null;
						switch (operationType)
						{
						case updateAttributes:
							// A malformed JSON array throws JSONException, which the outer catch
							// logs.
							List<Attribute> attributes = AttributeJson.fromJSONArray(new JSONArray(extras.getString("com.ibm.mce.sdk.ATTRIBUTES")));
							// An update carries attributes with null keys; a delete carries keys
							// with null attributes.
							operation = new AttributeOperationEvent(operationType, attributes, null);
							break;
						case deleteAttributes:
							List<String> keys = DeliveryChannelImpl.StringJson.fromJSONArray(new JSONArray(extras.getString("com.ibm.mce.sdk.ATTRIBUTE_KEYS")));
							operation = new AttributeOperationEvent(operationType, null, keys);
							break;
						// Any other operation type returns without logging and without calling the
						// handler.
						default:
							return;
						}
							
						handler.onAttributesOperation(context, operation);
						break;
					case SEND_EVENTS:
						Logger.d(TAG, "Broadcast receiver received a send events event");
						// The events arrive as a JSON array string, and parse errors go to the
						// outer catch.
						List<Event> events = EventJson.fromJSONArray(new JSONArray(extras.getString("com.ibm.mce.sdk.EVENTS")));
						handler.onEventsSend(context, events);
						break;
					case ILLEGAL_MESSAGE_RECEIVED:
						Logger.d(TAG, "Broadcast receiver received an illegal notification event");
						// The original package and action travel as extras because the intent's
						// own package and action were used to route it here.
						String intentPackage = intent.getStringExtra("com.ibm.mce.sdk.INTENT_PACKAGE");
						String intentAction = intent.getStringExtra("com.ibm.mce.sdk.INTENT_ACTION");
						
						// The four routing extras are removed so the handler receives an intent
						// shaped like the one first sent.
						intent.removeExtra("com.ibm.mce.sdk.INTENT_PACKAGE");
						intent.removeExtra("com.ibm.mce.sdk.INTENT_ACTION");
						intent.removeExtra("FEEDBACK_KEY");
						intent.removeExtra("com.ibm.mce.sdk.BUNDLE_EXTRAS");
					
						intent.setPackage(intentPackage);
						intent.setAction(intentAction);
						// Copies the bundle's entries into the intent's top-level extras, undoing
						// the nesting under the bundle key removed above.
						intent.putExtras(extras);
						
						handler.onIllegalNotification(context, intent);
						break;
					case LOCATION_UPDATE:
						// Stays null when the bundle has no location key, so onLocationUpdate can
						// receive null.
						Location location = null;
						
						try {
							if (extras.containsKey("com.ibm.mce.sdk.LOCATION")) {
								location = LocationUtil.locationFromJSON(new JSONObject(extras.getString("com.ibm.mce.sdk.LOCATION")));
							} 
						} catch (JSONException e) {
							// unreadable location data: the event is dropped
							return;
						}
						
						handler.onLocationUpdate(context, location);
						
						break;
					case GEOFENCE_ENTRY:
						MceLocation geofence = null;
						
						try {
							// With the empty-string default, a missing geofence key makes the
							// JSONObject constructor throw, so the event is dropped without
							// logging.
							geofence = MceLocationJson.locationFromJSON(new JSONObject(extras.getString("com.ibm.mce.sdk.GEOFENCE", "")));
						} catch (JSONException e) {
							return;
						}
						
						handler.onLocationEvent(context, geofence, EventBroadcastHandler.LocationType.geofence, EventBroadcastHandler.LocationEventType.enter);
						break;
					case GEOFENCE_EXIT:
						MceLocation geofenceExit = null;
						
						try {
							// Same parsing as the entry case; only the event type passed to the
							// handler differs.
							geofenceExit = MceLocationJson.locationFromJSON(new JSONObject(extras.getString("com.ibm.mce.sdk.GEOFENCE", "")));
						} catch (JSONException e) {
							return;
						}
						
						handler.onLocationEvent(context, geofenceExit, EventBroadcastHandler.LocationType.geofence, EventBroadcastHandler.LocationEventType.exit);
						break;
					case GEOFENCE_DWELL:
						MceLocation geofenceDwell = null;
						
						try {
							// Same parsing as the entry case, reported as a dwell.
							geofenceDwell = MceLocationJson.locationFromJSON(new JSONObject(extras.getString("com.ibm.mce.sdk.GEOFENCE", "")));
						} catch (JSONException e) {
							return;
						}
						
						handler.onLocationEvent(context, geofenceDwell, EventBroadcastHandler.LocationType.geofence, EventBroadcastHandler.LocationEventType.dwell);
						break;
					case IBEACON_ENTRY:
						MceLocation iBeacon = null;
						
						try {
							// Beacons use their own parser but follow the same drop-on-failure
							// rule as geofences.
							iBeacon = IBeaconsJson.iBeaconFromJSON(new JSONObject(extras.getString("com.ibm.mce.sdk.IBEACON", "")));
						} catch (JSONException e) {
							return;
						}
						
						handler.onLocationEvent(context, iBeacon, EventBroadcastHandler.LocationType.ibeacon, EventBroadcastHandler.LocationEventType.enter);
						break;
					case IBEACON_EXIT:
						MceLocation iBeaconExit = null;
						
						try {
							// Same parsing as the beacon entry case; only the event type differs.
							iBeaconExit = IBeaconsJson.iBeaconFromJSON(new JSONObject(extras.getString("com.ibm.mce.sdk.IBEACON", "")));
						} catch (JSONException e) {
							return;
						}
						
						handler.onLocationEvent(context, iBeaconExit, EventBroadcastHandler.LocationType.ibeacon, EventBroadcastHandler.LocationEventType.exit);
						break;
					case IBEACON_DWELL:
						MceLocation iBeaconDwell = null;
						
						try {
							// Same parsing as the beacon entry case, reported as a dwell.
							iBeaconDwell = IBeaconsJson.iBeaconFromJSON(new JSONObject(extras.getString("com.ibm.mce.sdk.IBEACON", "")));
						} catch (JSONException e) {
							return;
						}
						
						handler.onLocationEvent(context, iBeaconDwell, EventBroadcastHandler.LocationType.ibeacon, EventBroadcastHandler.LocationEventType.dwell);
						break;
					default:
						// Reached only for BroadcastAction constants that have no case above,
						// since names not in the enum already failed in valueOf.
						Logger.e(TAG, "Unknown broadcast notification: " + broadcastActionName);
						break;
				}
			}
			catch (IllegalArgumentException e)
			{
				// Catches failures from either valueOf call: the feedback action name or the
				// attributes operation type.
				Logger.e(TAG, "Unknown broadcast notification: " + broadcastActionName, e);
			}
			catch (JSONException e)
			{
				Logger.e(TAG, "Failed to parse json: " + broadcastActionName, e);
			}
			catch (ParseException e)
			{
				// ParseException is checked and comes from parsing helpers called inside the
				// switch; it is logged the same way as JSON failures.
				Logger.e(TAG, "Failed to parse json: " + broadcastActionName, e);
			}
			
		}
		else
		{
			// something else we don't handle
			handler.onNonMceBroadcast(context, intent);
		}
	}
	
	/**
	 * Holds the result of one parsed attributes broadcast, exposing it through the
	 * AttributesOperation interface.
	 */
	private static class AttributeOperationEvent implements AttributesOperation{
		private Type type;
		private List<Attribute> attributes;
		private List<String> attributeKeys;
		
		private AttributeOperationEvent(Type type, List<Attribute> attributes, List<String> attributeKeys){
			this.attributes = attributes;
			this.attributeKeys = attributeKeys;
			this.type = type;
		}
		
		/**
		 * Operations rebuilt from broadcasts are always reported as not channel operations.
		 */
		@Override
		public boolean isChannel() { return false; }
		@Override
		public List<String> getAttributeKeys() { return attributeKeys; }
		@Override
		public List<Attribute> getAttributes() { return attributes; }
		@Override
		public Type getType() { return type; }
	}

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5725E28, 5725S01, 5725I03\n\u05B2\u00a9 Copyright Acme Co. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Co.\n\n";
}
