/*
 * Stores a rule-based location as one database row, with its rules serialized as a JSON array
 * string in the rules column. It has no coordinates until setPlace copies a place's id and center
 * into it, and getRules parses the string back into CustomRule objects for matching.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.location.LocationApi;
import com.ibm.mce.sdk.util.db.Database;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedList;
import java.util.List;

/**
 * A location defined by rules on the device's own places: it becomes active (gets a place and
 * with it a center) when the device is at a place that meets all its rules.
 */
@Database.Table(name = "custom_location")
public class CustomLocation implements LocationApi {

    @Database.Column(name = "id", id = true, primaryKey = true)
    private String id;
    @Database.Column(name = "radius")
    private int radius;
    @Database.Column(name = "dwell_time")
    private int dwellTime;
    @Database.Column(name = "place_id")
    private String placeId;
    @Database.Column(name = "latitude")
    private float latitude;
    @Database.Column(name = "longitude")
    private float longitude;
    /**
     * JSON array text of CustomRule.toJSON objects; null is read as an empty list.
     */
    @Database.Column(name = "rules")
    private String rules;

    public CustomLocation() {
    }

    /**
     * Latitude and longitude stay 0 until setPlace, yet a non-null placeId passed here already
     * counts as active.
     */
    public CustomLocation(String id, int radius, int dwellTime, String placeId, List<CustomRule> rules) {
        this.id = id;
        this.radius = radius;
        this.dwellTime = dwellTime;
        this.placeId = placeId;
        JSONArray array = new JSONArray();
        try {
            for (CustomRule rule : rules) {
                array.put(rule.toJSON());
            }
        } catch (JSONException e) {
            array = new JSONArray();
        }
        this.rules = array.toString();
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

    public String getPlaceId() {
        return placeId;
    }

    /**
     * Only the id and center come from the place; the location keeps its own radius.
     */
    void setPlace(Place place) {
        this.placeId = place.getId();
        this.latitude = place.getCenterLatitude();
        this.longitude = place.getCenterLongitude();
    }

    List<CustomRule> getRules() {
        List<CustomRule> result = new LinkedList<CustomRule>();
        try {
            // Parses anew on each call, so changes to the returned list are not stored.
            JSONArray array = new JSONArray(rules != null ? rules : "[]");
            for (int i = 0; i < array.length(); i++) {
                result.add(CustomRule.fromJSON(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // One malformed entry empties the whole list, and an empty list makes the location
            // match any place.
            result.clear();
        }
        return result;
    }

    @Override
    public String toString() {
        return "CustomLocation{id='" + id + "', radius=" + radius + ", dwellTime=" + dwellTime + ", placeId='"
                + placeId + "', rules=" + rules + "}";
    }
}
