/*
 * Keeps one process-wide, persisted record of each geofence's active, entered and dwelled flags,
 * loaded from LocationPreferences on first use. The same GeofenceState objects sit in a list and
 * in a map keyed by id, so every change must update both. Each mutating method saves the whole
 * list back afterwards. normalize checks entered fences against a given location, emitting exit
 * events and dropping inactive fences the location has left. setGeofenceActive adds or removes
 * fences, and the entered and dwelled setters record transitions reported by
 * GeofenceIntentService.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;
import android.location.Location;

import com.ibm.mce.sdk.location.cognitive.CognitiveLocationDatabaseHelper;
import com.ibm.mce.sdk.location.cognitive.CustomLocation;
import com.ibm.mce.sdk.location.cognitive.Place;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Geofence state manager
 */
public class GeofenceStateManager {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright IBM Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	private static final String TAG = "@Location.$Geofence.@State";

	/**
	 * Geofence state objects can be synched from different intents and services; this SDK wide lock
	 * objects is used to guard against concurrent modifications.
	 */
	public static final Object SYNC_OBJ = new Object();

	/**
	 * Created on the first getInstance call; the context passed then is kept for all later calls.
	 */
	private static GeofenceStateManager instance;

	public static GeofenceStateManager getInstance(Context context) {
		if (instance == null) {
			instance = new GeofenceStateManager(context);
		}
		return instance;
	}

	public Context context;
	public List<GeofenceState> geofenceStates;

	public Map<String, GeofenceState> geofenceIdToState;

	private GeofenceStateManager(Context context) {
		this.context = context;
		// The map is built from the loaded list so that both collections hold the same objects.
		geofenceStates = LocationPreferences.getGeofenceStates(context);
		geofenceIdToState = new HashMap<>();
		for (GeofenceState s : geofenceStates) {
			geofenceIdToState.put(s.getId(), s);
		}
		Logger.d(TAG, "Current geofences state: " + geofenceStates);
	}

	private void save() {
		LocationPreferences.setGeofenceStates(context, geofenceStates);
	}

	/**
	 * Entered flags are kept, so normalize later sends an exit for, and removes, any of these
	 * fences that is entered and outside its radius.
	 */
	public void deactivateAll() {
		for (GeofenceState s : geofenceStates) {
			s.setActive(false);
		}
		Logger.d(TAG, "Deactivate all: " + geofenceStates);
		save();
	}

	public GeofenceState getGeofenceState(String id) {
		return geofenceIdToState.get(id);
	}

	public void normalize(Location location) {
		synchronized (SYNC_OBJ) {
			List<GeofenceState> deleteStates = new LinkedList<>();
			List<GeofenceState> exitStates = new LinkedList<>();
			boolean modified = false;
			for (GeofenceState gs : geofenceStates) {
				if (gs.isActive()) {
					if (gs.isEntered()) {
						// Location("") makes a point with no provider, and distanceTo returns
						// meters. With radius 100 and a distance of 150 the fence counts as
						// exited.
						Location l = new Location("");
						l.setLatitude(gs.getLatitude());
						l.setLongitude(gs.getLongitude());
						float distanceInMeters = l.distanceTo(location);
						if (distanceInMeters > gs.getRadius()) {
							Logger.d(TAG, "Entered geofence active and exited " + gs.getId());
							exitStates.add(gs);
							// An active fence stays tracked, with both flags cleared so that a
							// later entry and dwell are reported again.
							gs.setEntered(false);
							gs.setDwelled(false);
							modified = true;
						}
					}
				} else {
					// An inactive fence that is not entered stays in the list untouched.
					if (gs.isEntered()) {
						Location l = new Location("");
						l.setLatitude(gs.getLatitude());
						l.setLongitude(gs.getLongitude());
						float distanceInMeters = l.distanceTo(location);
						if (distanceInMeters > gs.getRadius()) {
							Logger.d(TAG, "Entered geofence not active and exited " + gs.getId());
							exitStates.add(gs);
							Logger.d(TAG, "Removing deactivated geofence " + gs.getId());
							deleteStates.add(gs);
						}
					}
				}
			}
			// Removal happens after the loop, because removing from geofenceStates while iterating
			// over it would throw ConcurrentModificationException.
			if (!deleteStates.isEmpty()) {
				for (GeofenceState s : deleteStates) {
					geofenceStates.remove(s);
					geofenceIdToState.remove(s.getId());
				}
				modified = true;
			}
			if (! exitStates.isEmpty()) {
				for (GeofenceState gs : exitStates) {
					String currentIntId = gs.getId();
					String locationEventType = "geofence";

					// Events carry the id without its prefix, typed "custom" or "geofence".
					if (currentIntId.startsWith("custom_")) {
						currentIntId = currentIntId.substring("custom_".length());
						locationEventType = "custom";
					}

					LocationEventsIntentService.sendLocationEvent(context,
							locationEventType,
							currentIntId,
							"exit");
				}
			}
			// Saves at most once per call, and only when something changed.
			if (modified) {
				save();
			}
		}
	}

	public void setGeofenceActive(String geofenceId, boolean active) {
		synchronized (SYNC_OBJ) {
			GeofenceState gs = geofenceIdToState.get(geofenceId);
			Logger.d(TAG, "Setting geofence active " + gs + " (" + active + ")");

			// process add geofence
			if (active) {
				// For an unknown id, a state is built from the custom-location and place tables or
				// from LocationManager, starting with entered and dwelled false; active is then
				// set true.
				if (gs == null) {
					String id = null;
					if (geofenceId.startsWith("custom_")) {
						id = geofenceId.substring("custom_".length());
						CognitiveLocationDatabaseHelper dbHelper = CognitiveLocationDatabaseHelper.getInstance(context);
						CustomLocation l = dbHelper.getCustomLocationAccess().getInstance(id);
						Place p = dbHelper.getPlaceAccess().getPlaceById(l.getPlaceId());
						gs = new GeofenceState(geofenceId, p.getCenterLatitude(), p.getCenterLongitude(),
								l.getRadius(), l.getDwellTime(), false, false,false);
					} else {
						MceGeofence gf=(MceGeofence)LocationManager.getLocation(context, geofenceId);
						gs = new GeofenceState(gf.getId(), gf.getLatitude(), gf.getLongitude(),
								gf.getRadius(), gf.getDwellTime(), false, false, false);
					}

					geofenceStates.add(gs);
					// The map is keyed by the argument id, which for custom fences keeps the
					// "custom_" prefix.
					geofenceIdToState.put(geofenceId, gs);
				}
				gs.setActive(true);
				save();
			} else {
				// process remove geofence
				if (gs != null) {
					// After removal and save, an exit event is sent only if the fence was entered
					// at that moment.
					geofenceStates.remove(gs);
					geofenceIdToState.remove(geofenceId);
					save();
					if (gs.isEntered()) {
						String id = gs.getId();
						String locationEventType="geofence";
						if (id.startsWith("custom_")) {
							id = id.substring("custom_".length());
							locationEventType="custom";
						}
						LocationEventsIntentService.sendLocationEvent(context, locationEventType, id, "exit");
					}
				}
			}
		}
	}


	public void setGeofenceDwelled(String id) {
		synchronized (SYNC_OBJ) {
			GeofenceState gs = geofenceIdToState.get(id);
			Logger.d(TAG, "Setting geofence dwelled " + gs);
			// Unknown ids are ignored without saving.
			if (gs != null) {
				gs.setDwelled(true);
				save();
			}
		}
	}

	public void setGeofenceEntered(String id, boolean entered) {
		synchronized (SYNC_OBJ) {
			GeofenceState gs = geofenceIdToState.get(id);
			Logger.d(TAG, "Setting geofence entered " + gs + " (" + entered + ")");
			if (gs != null) {
				gs.setEntered(entered);
				// Dwelled resets on every enter or exit, which lets GeofenceIntentService report a
				// dwell again after re-entry.
				gs.setDwelled(false);
				save();
			}
		}
	}

}
