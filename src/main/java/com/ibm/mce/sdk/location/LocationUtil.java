/*
 * Converts between meters and degrees with a fixed 111320 meters per degree. It uses that rate to
 * build latitude/longitude boxes around a point and to move a location a random distance. It also
 * writes a Location to JSON and reads it back. Both meter conversions divide longitude offsets by
 * the cosine of the latitude and guard against near-zero cosines at the poles.
 */
package com.ibm.mce.sdk.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Location helpers: bounding boxes, fuzzing and JSON.
 */
public class LocationUtil {

    private static final double METERS_PER_DEGREE = 111320.0;
    private static final Random RANDOM = new Random();

    /** A latitude/longitude box around a point. */
    public static class LocationBounds {
        private final float minLatitude;
        private final float maxLatitude;
        private final float minLongitude;
        private final float maxLongitude;

        LocationBounds(float minLatitude, float maxLatitude, float minLongitude, float maxLongitude) {
            this.minLatitude = minLatitude;
            this.maxLatitude = maxLatitude;
            this.minLongitude = minLongitude;
            this.maxLongitude = maxLongitude;
        }

        public float getMinLatitude() {
            return minLatitude;
        }

        public float getMaxLatitude() {
            return maxLatitude;
        }

        public float getMinLongitude() {
            return minLongitude;
        }

        public float getMaxLongitude() {
            return maxLongitude;
        }
    }

    public static LocationBounds getLocationBounds(float latitude, float longitude, int radius) {
        // Example: radius 1000 at latitude 60 gives latDelta about 0.00898 and, with cosine 0.5,
        // lngDelta about 0.01797 degrees.
        double latDelta = radius / METERS_PER_DEGREE;
        double cos = Math.cos(Math.toRadians(latitude));
        // Near a pole the cosine is about zero, so the box gets a 180-degree half-width in
        // longitude instead of a division by almost nothing.
        double lngDelta = cos > 0.000001 ? radius / (METERS_PER_DEGREE * cos) : 180;
        return new LocationBounds((float) (latitude - latDelta), (float) (latitude + latDelta),
                (float) (longitude - lngDelta), (float) (longitude + lngDelta));
    }

    /** The location moved by up to maxMeters in a random direction (the server is not sent the exact place). */
    public static Location fuzzLocation(Location location, int maxMeters) {
        // Distance and angle are each drawn uniformly, from 0 to maxMeters and from 0 to 2π.
        double distance = RANDOM.nextDouble() * maxMeters;
        double angle = RANDOM.nextDouble() * 2 * Math.PI;
        // Works on a copy, so the caller's Location keeps its coordinates.
        Location fuzzed = new Location(location);
        fuzzed.setLatitude(location.getLatitude() + distance * Math.cos(angle) / METERS_PER_DEGREE);
        double cos = Math.cos(Math.toRadians(location.getLatitude()));
        // Near a pole only latitude is shifted, avoiding a division by a cosine of about zero.
        if (cos > 0.000001) {
            fuzzed.setLongitude(location.getLongitude() + distance * Math.sin(angle) / (METERS_PER_DEGREE * cos));
        }
        return fuzzed;
    }

    public static JSONObject locationToJSON(Location location) throws JSONException {
        JSONObject json = new JSONObject();
        if (location == null) {
            // A null location gives an empty object, which locationFromJSON reads back as null
            // because it has no latitude.
            return json;
        }
        json.put("provider", location.getProvider());
        json.put("latitude", location.getLatitude());
        json.put("longitude", location.getLongitude());
        json.put("accuracy", (double) location.getAccuracy());
        json.put("time", location.getTime());
        return json;
    }

    public static Location locationFromJSON(JSONObject json) throws JSONException {
        if (!json.has("latitude")) {
            return null;
        }
        // Only latitude and longitude are required; a missing provider, accuracy or time defaults
        // to an empty name or 0.
        Location location = new Location(json.optString("provider", ""));
        location.setLatitude(json.getDouble("latitude"));
        location.setLongitude(json.getDouble("longitude"));
        location.setAccuracy((float) json.optDouble("accuracy", 0));
        location.setTime(json.optLong("time", 0));
        return location;
    }
}
