/*
 * Holds a location's id, center, radius and dwell time as plain mutable fields and exposes them
 * through LocationApi's getters. updateLocation overwrites every field of an existing instance
 * from another one, so code that holds this object sees the newer values without swapping
 * references.
 */
package com.ibm.mce.sdk.location;

/**
 * A location synced from the MCE server.
 */
public class MceLocation implements LocationApi {

    protected String id;
    protected float latitude;
    protected float longitude;
    protected int radius;
    protected int dwellTime;

    public MceLocation(String id, float latitude, float longitude, int radius, int dwellTime) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.dwellTime = dwellTime;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public float getLatitude() {
        return latitude;
    }

    @Override
    public float getLongitude() {
        return longitude;
    }

    @Override
    public int getRadius() {
        return radius;
    }

    @Override
    public int getDwellTime() {
        return dwellTime;
    }

    /** Takes the id and place of the same location as synced from the server. */
    public void updateLocation(MceLocation reference) {
        // Copies field by field, including the id, so afterwards this object matches the reference
        // in every stored value; a null reference throws NullPointerException.
        this.id = reference.id;
        this.latitude = reference.latitude;
        this.longitude = reference.longitude;
        this.radius = reference.radius;
        this.dwellTime = reference.dwellTime;
    }

    @Override
    public String toString() {
        return "MceLocation{id='" + id + "', latitude=" + latitude + ", longitude=" + longitude + ", radius=" + radius
                + ", dwellTime=" + dwellTime + "}";
    }
}
