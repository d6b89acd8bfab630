package com.ibm.mce.sdk.location;

/**
 * A circular geofence synced from the MCE server.
 */
public class MceGeofence extends MceLocation {

    /**
     * Same fields as MceLocation; only the type and the toString label differ.
     */
    public MceGeofence(String id, float latitude, float longitude, int radius, int dwellTime) {
        super(id, latitude, longitude, radius, dwellTime);
    }

    @Override
    public String toString() {
        return "MceGeofence{" + super.toString() + "}";
    }
}
