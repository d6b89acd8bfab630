/*
 * Stores a learned place as a row with an id, a center, and a radius in metres that the cognitive
 * manager compares with distanceTo.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;

/**
 * A place the device spends time at, learned from its locations.
 */
@Database.Table(name = "place")
public class Place {

    @Database.Column(name = "id", id = true, primaryKey = true)
    private String id;
    @Database.Column(name = "center_latitude")
    private float centerLatitude;
    @Database.Column(name = "center_longitude")
    private float centerLongitude;
    @Database.Column(name = "radius")
    private int radius;

    /**
     * Leaves every field null or zero.
     */
    public Place() {
    }

    /**
     * The id is the primary key, so it must be unique among stored places.
     */
    Place(String id, float centerLatitude, float centerLongitude, int radius) {
        this.id = id;
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
        this.radius = radius;
    }

    public String getId() {
        return id;
    }

    public float getCenterLatitude() {
        return centerLatitude;
    }

    public float getCenterLongitude() {
        return centerLongitude;
    }

    public int getRadius() {
        return radius;
    }
}
