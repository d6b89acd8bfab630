/*
 * Sends a location-triggered event on a new background thread and falls back to a retry queue when
 * sending fails. The event is built from a location type, id, name and timestamp. On success it is
 * also broadcast to the app as feedback. On a failed result or any throwable, its four fields are
 * stored as string extras in a queue. When that queue fires, onQueueTrigger rebuilds the same
 * event with the original timestamp and sends it again. The inner BackOff subclass supplies the
 * retry schedule, and the write and read sides share the key constants.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;
import android.os.Bundle;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.events.EventJson;
import com.ibm.mce.sdk.events.EventsManager;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.QueueAlarmListener;
import com.ibm.mce.sdk.wi.QueueJob;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Queue job for sending location events
 */
public class LocationEventsJob extends QueueJob {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	/** Tag for debug oupt */
	private static final String TAG = "@Location.@IntentService.@Events";

	/**
	 * Used both as the name of the event's single attribute and as a queue extra key.
	 */
	public static final String LOCATION_ID_KEY = "locationId";
	public static final String LOCATION_TYPE_KEY = "locationType";

	/**
	 * The name and timestamp keys exist only for queue extras; the timestamp goes in as a decimal
	 * string and is parsed back with Long.parseLong.
	 */
	private static final String NAME_KEY = "name";
	private static final String TIMESTAMP_KEY = "timestamp";

	/**
	 * Broadcast event info via intent
	 *
	 * @param context
	 * @param event
	 */
	public static void broadcastLocationEvent(Context context, Event event) {
		// Any failure while serialising or broadcasting is logged and swallowed, so a broadcast
		// problem never turns a successful send into a retry.
		try {
			Bundle bundle = new Bundle();
			// The single event is wrapped in a one-element JSON array, so receivers read the same
			// array form as for several events.
			bundle.putString("com.ibm.mce.sdk.EVENTS",
					EventJson.toJSONArray(new Event[]{event}).toString());
			DeliveryChannel.broadcastFeedback(context,
					Constants.Feedback.BroadcastAction.SEND_EVENTS, bundle, null);
		} catch (Exception e) {
			Logger.e(TAG, "Failed to broadcast send location event event", e);
		}
	}

	/**
	 * Generate event of the provided type with an attribute containing the provided id
	 *
	 * @param locationType
	 * @param locationId
	 * @param name
	 * @param timestamp
	 * @return
	 */
	private static Event generateLocationEvent(final String locationType, final String locationId, final String name, final long timestamp) {
		StringAttribute locationIdAttribute = new StringAttribute(LOCATION_ID_KEY, locationId);
		List<Attribute<?>> attributes = new LinkedList<Attribute<?>>();
		attributes.add(locationIdAttribute);
		// The location type becomes the event type; the last two constructor arguments are passed
		// as null.
		Event event = new Event(locationType, name, new Date(timestamp), attributes, null, null);
		return event;
	}


	/**
	 * Task to handle the location triggered event on the background thread
	 *
	 * @param context
	 * @param locationId
	 */
	public static void sendLocationEvent(final Context context, final String locationType, final String locationId, final String name) {

		//Create a task in new thread
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				Logger.v(TAG, "task added with location id: " + locationId + " (" + name + ")");

				// The timestamp is taken once, here, and stored in the queue extras, so a later
				// retry reports the time the location triggered rather than the retry time.
				long timestamp = System.currentTimeMillis();
				Event event = generateLocationEvent(locationType, locationId, name, timestamp);

				try {
					// This network send runs on the worker thread, so sendLocationEvent returns to
					// its caller at once.
					OperationResult result = EventsManager.sendEvent(context, event);
					if (result.isSuccess()) {
						Logger.d(TAG, name + " event for location " + locationId + " was sent successfully");
						broadcastLocationEvent(context, event);
					} else {
						Logger.d(TAG, name + " event for location " + locationId + " send failed. Error is: " + result.getError() + ". Initiating backoff plan...");

						//queue the event for a retry with backoff
						Map<String, String> extra = new HashMap<String, String>();
						// These keys must match the ones read back in onQueueTrigger, or the
						// retried event loses its fields.
						extra.put(LOCATION_TYPE_KEY, locationType);
						extra.put(LOCATION_ID_KEY, locationId);
						extra.put(NAME_KEY, name);
						extra.put(TIMESTAMP_KEY, String.valueOf(timestamp));

						LocationEventsQueueManger queueManger = new LocationEventsQueueManger(context);
						queueManger.add(new LocationEventsIntentService(), extra);
					}
				} catch (Throwable e) {

					// Catching Throwable means errors as well as exceptions queue the event, the
					// same as a failed result.
					Logger.d(TAG, name + " event for location " + locationId + " send failed. Error is: " + e + ". Initiating backoff plan...");

					//queue the event for a retry with backoff
					Map<String, String> extra = new HashMap<String, String>();
					extra.put(LOCATION_TYPE_KEY, locationType);
					extra.put(LOCATION_ID_KEY, locationId);
					extra.put(NAME_KEY, name);
					extra.put(TIMESTAMP_KEY, String.valueOf(timestamp));

					LocationEventsQueueManger queueManger = new LocationEventsQueueManger(context);
					queueManger.add(new LocationEventsIntentService(), extra);
				}
			}
		};

		//start the thread
		t.start();
	}

	@Override
	protected BackOff getBackoff(Context context) {
		return new GeofenceUbBackOff(context);
	}

	@Override
	protected QueueAlarmListener getListener() {
		return new LocationEventsIntentService();
	}

	@Override
	public QueueManger getQueueManger(Context context) {
		return new LocationEventsQueueManger(context);
	}

	@Override
	public QueueAlarmListener.QueuedOperationResult onQueueTrigger(Context context, Map<String, String> trigger) {

		Logger.v(TAG, "onQueueTrigger was called");

		if (trigger != null) {
			String locationId = trigger.get(LOCATION_ID_KEY);
			String locationType = trigger.get(LOCATION_TYPE_KEY);
			String name = trigger.get(NAME_KEY);
			// This parse sits outside the try, so a missing or non-numeric timestamp extra throws
			// out of onQueueTrigger instead of returning a result.
			long timestamp = Long.parseLong(trigger.get(TIMESTAMP_KEY));
			Logger.v(TAG, "queue trigger: name = " + name + " , id = " + locationId + ", timstamp = " + timestamp);
			Event event = generateLocationEvent(locationType, locationId, name, timestamp);
			try {
				OperationResult result = EventsManager.sendEvent(context, event);
				if (result.isSuccess()) {
					broadcastLocationEvent(context, event);
					// Reports success to the queue once the resend works.
					return new QueueAlarmListener.QueuedOperationResult(result.isSuccess());
				} else {
					//keep retrying through the queue while the regular events interval is longer than the backoff,
					//otherwise hand the event over to the events manager
					if (SdkPreferences.getEventsInterval(context) > new GeofenceUbBackOff(context).getBackoffInMs()) {
						return new QueueAlarmListener.QueuedOperationResult(result.isSuccess(), result.getHttpResponse());
					} else {
						EventsManager.addEvent(context, event, false);
						return new QueueAlarmListener.QueuedOperationResult(true);
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "Failed to send location event", e);
				// An exception during the resend reports failure without the HTTP response.
				return new QueueAlarmListener.QueuedOperationResult(false);
			}
		} else {
			Logger.d(TAG, "wakeful trigger: extra = null");
		}

		// A null trigger has nothing to send, so it reports success.
		return new QueueAlarmListener.QueuedOperationResult(true);
	}

	private class GeofenceUbBackOff extends BackOff {

		GeofenceUbBackOff(Context context) {
			super(context);
		}

		@Override
		public long[] getBackOffTimeInMin() {
			// Seven steps in minutes, starting with three one-minute retries and then widening
			// from 2 to 20 minutes.
			return new long[]{1, 1, 1, 2, 5, 10, 20};
		}

		@Override
		public String getClassName() {
			return "GeofenceUbBackOff";
		}
	}
}
