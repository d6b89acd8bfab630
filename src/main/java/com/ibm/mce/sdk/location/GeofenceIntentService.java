/*
 * Handles geofence transition intents from Google Play location services. Errors and transitions
 * other than enter, exit and dwell are logged and dropped. Each triggering fence is checked
 * against its stored state in GeofenceStateManager, on a background thread and under SYNC_OBJ, so
 * repeated transitions are ignored. For a new transition the service updates the stored state,
 * sends a location event through LocationEventsIntentService, and broadcasts feedback carrying the
 * location as JSON. Ids with the "custom_" prefix count as custom locations and are looked up in
 * the cognitive custom-location store rather than through LocationManager.
 */
package com.ibm.mce.sdk.location;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.location.cognitive.CognitiveLocationDatabaseHelper;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

import java.util.List;

import org.json.JSONException;

public class GeofenceIntentService extends IntentService {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright IBM Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	private static final String TAG = "@Location.@Geofence.@IntentService";

	/**
	 * The name given to super is used for the IntentService's worker thread.
	 */
	public GeofenceIntentService() {
		super("GeofenceIntentService");
	}

	/**
	 * Builds a log string such as "{a, b}" from request ids. A null or empty list gives "{}".
	 */
	private String createGeofencesRegionIdListString(List<Geofence> list) {
		StringBuilder sb = new StringBuilder("{");
		if (list != null && !list.isEmpty()) {
			sb.append(list.get(0).getRequestId());
			for (int i = 1; i < list.size(); i++) {
				sb.append(", ").append(list.get(i).getRequestId());
			}
		}
		return sb.append("}").toString();
	}

	/**
	 * b chooses the custom-location lookup; otherwise LocationManager is asked. If either lookup
	 * returns null, a placeholder MceGeofence is built with the id, coordinates 0,0 and -1 for the
	 * last two arguments, so the feedback JSON can still be built.
	 */
	private LocationApi getlocationApi(String currentIntId, boolean b){
		LocationApi address;

		if(b){
			address = CognitiveLocationDatabaseHelper.getInstance(getApplicationContext()).getCustomLocationAccess().getInstance(currentIntId);
		}
		else{
			address =  LocationManager.getLocation(getApplicationContext(), currentIntId);
		}
		if(address == null){
			address = new MceGeofence(currentIntId, 0,0, -1, -1);
		}
		return address;

	}


	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.d(TAG, "onHandleIntent: event received.");
		GeofencingEvent e = GeofencingEvent.fromIntent(intent);
		if (e.hasError()) {
			Logger.e(TAG, "Location Services error: " + Integer.toString(e.getErrorCode()));
		} else {
			final int transitionType = e.getGeofenceTransition();
			Logger.v(TAG, "onHandleIntent: receive transition type: " + transitionType);

			// Any other transition code ends handling here.
			if (transitionType != Geofence.GEOFENCE_TRANSITION_ENTER &&
				transitionType != Geofence.GEOFENCE_TRANSITION_EXIT &&
				transitionType != Geofence.GEOFENCE_TRANSITION_DWELL) {
				Logger.v(TAG, "onHandleIntent: unhandled transition type: " + transitionType);
				return;
			}

			final List<Geofence> triggeredGeofences = e.getTriggeringGeofences();

			Logger.v(TAG, "onHandleIntent: received geofences: " + createGeofencesRegionIdListString(triggeredGeofences));

			if (triggeredGeofences != null && !triggeredGeofences.isEmpty()) {
				// Work moves to a new thread, so onHandleIntent returns at once. Java monitors are
				// reentrant, so the synchronized GeofenceStateManager calls made inside this block
				// do not block on SYNC_OBJ.
				new Thread(new Runnable() {
				    @Override
				    public void run() {
					synchronized (GeofenceStateManager.SYNC_OBJ) {
						GeofenceStateManager sm = GeofenceStateManager.getInstance(getApplicationContext());
						for (Geofence g : triggeredGeofences) {
							// State is null when the manager does not track this id.
							GeofenceState state = sm.getGeofenceState(g.getRequestId());
							String currentIntId = g.getRequestId();
							boolean isCustom = false;
							String locationEventType = "geofence";
							//strip the custom prefix from the current id
							if (g.getRequestId().startsWith("custom_")) {
								currentIntId = g.getRequestId().substring("custom_".length());
								isCustom = true;
								locationEventType = "custom";
							}


							if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
								// Repeated enter events for a fence that is already entered are
								// ignored. With null state the event is still sent, but
								// setGeofenceEntered changes nothing because it finds no state.
								if (state == null || !state.isEntered()) {
									GeofenceStateManager.getInstance(getApplicationContext()).setGeofenceEntered(g.getRequestId(), true);
									LocationEventsIntentService.sendLocationEvent(getApplicationContext(), locationEventType, currentIntId, "enter");
									//FEEDBACK ENTER
									try {
										// A JSONException here is swallowed; the state change and
										// the location event have already happened.
										LocationApi address = getlocationApi(currentIntId, isCustom);
										Bundle blob = new Bundle();
										blob.putString("com.ibm.mce.sdk.GEOFENCE", MceLocationJson.locationToJSON(address).toString());
										DeliveryChannel.broadcastFeedback(getApplicationContext(), Constants.Feedback.BroadcastAction.GEOFENCE_ENTRY, blob, null);
									} catch (JSONException e1) {
									}
								}
								// handle EXIT
							} else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
								// Exit acts when the state is unknown or currently entered, so a
								// second exit event is ignored.
								if (state == null || state.isEntered()) {
									GeofenceStateManager.getInstance(getApplicationContext()).setGeofenceEntered(g.getRequestId(), false);
									LocationEventsIntentService.sendLocationEvent(getApplicationContext(), locationEventType, currentIntId, "exit");
									//FEEDBACK EXIT
									try {
										LocationApi address = getlocationApi(currentIntId, isCustom);
										Bundle blob = new Bundle();
										blob.putString("com.ibm.mce.sdk.GEOFENCE", MceLocationJson.locationToJSON(address).toString());
										DeliveryChannel.broadcastFeedback(getApplicationContext(), Constants.Feedback.BroadcastAction.GEOFENCE_EXIT, blob, null);
									} catch (JSONException e1) {
									}
								}
								// handle DWELL
							} else if (transitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
								// Dwell is reported once per entry, because setGeofenceEntered
								// clears the dwelled flag on each enter and each exit.
								if (state == null || !state.isDwelled()) {
									GeofenceStateManager.getInstance(getApplicationContext()).setGeofenceDwelled(g.getRequestId());
									LocationEventsIntentService.sendLocationEvent(getApplicationContext(), locationEventType, currentIntId, "dwell");
									//FEEDBACK DWELL
									try {
										LocationApi address = getlocationApi(currentIntId, isCustom);
										Bundle blob = new Bundle();
										blob.putString("com.ibm.mce.sdk.GEOFENCE", MceLocationJson.locationToJSON(address).toString());
										DeliveryChannel.broadcastFeedback(getApplicationContext(), Constants.Feedback.BroadcastAction.GEOFENCE_DWELL, blob, null);
									} catch (JSONException e1) {
									}
								}
							}
						}
					}
				    }
				}).start();
			}
		}
	}
}
