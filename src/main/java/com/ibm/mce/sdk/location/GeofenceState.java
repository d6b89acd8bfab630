/*
 * Adds three flags to MceGeofence's id, coordinates, radius and dwell interval: active, entered
 * and dwelled. GeofenceStateManager keeps these objects in memory and persists them through
 * LocationPreferences.
 */
package com.ibm.mce.sdk.location;

/**
 * Mapping of a wrapper to geofence params and state.
 */
public class GeofenceState extends MceGeofence {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright IBM Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	/**
	 * Active marks a fence as currently wanted. normalize removes an inactive fence once it is
	 * entered and the location lies outside its radius.
	 */
	private boolean active;
	/**
	 * Cleared whenever entered is changed through the manager.
	 */
	private boolean dwelled;
	private boolean entered;

	public GeofenceState(String id, float latitude, float longitude, int radius, int dwellInterval, boolean entered, boolean dwelled, boolean active) {
		super(id, latitude, longitude, radius, dwellInterval);
		this.entered = entered;
		this.dwelled = dwelled;
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isDwelled() {
		return dwelled;
	}

	public boolean isEntered() {
		return entered;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setDwelled(boolean dwelled) {
		this.dwelled = dwelled;
	}

	public void setEntered(boolean entered) {
		this.entered = entered;
	}

	@Override
	public String toString() {
		return "GeofenceState{" +
			super.toString() +
			", entered=" + entered +
			", dwelled=" + dwelled +
			", active=" + active +
			'}';
	}

}
