package com.ibm.mce.sdk.location;

/**
 * A location the SDK tracks: geofence, iBeacon or custom location.
 */
public interface LocationApi {

    /**
     * Used as the key in the locations table and in the geofence id sets.
     */
    String getId();

    float getLatitude();

    float getLongitude();

    /** Radius in meters. */
    int getRadius();

    /** Dwell time in seconds. */
    int getDwellTime();
}
