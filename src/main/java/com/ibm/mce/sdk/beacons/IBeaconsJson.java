/*
 * Converts iBeacons to JSON and back. A detected beacon carries the plain beacon fields plus its
 * scan data, and arrays of detected beacons are read into a set.
 */
package com.ibm.mce.sdk.beacons;

import com.ibm.mce.sdk.location.MceLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * iBeacons in broadcasts and in the stored last scan.
 */
public class IBeaconsJson {

    public static JSONObject iBeaconToJSON(IBeacon iBeacon) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", iBeacon.getId());
        json.put("uuid", iBeacon.getProximityUUID());
        json.put("major", iBeacon.getMajor());
        json.put("minor", iBeacon.getMinor());
        // Latitude and longitude are floats, widened to double for JSON and narrowed back on read.
        json.put("latitude", (double) iBeacon.getLatitude());
        json.put("longitude", (double) iBeacon.getLongitude());
        json.put("dwellTime", iBeacon.getDwellTime());
        return json;
    }

    public static MceLocation iBeaconFromJSON(JSONObject json) throws JSONException {
        // Only uuid, major and minor are required; id defaults to null, and coordinates and dwell
        // time to 0.
        return new IBeacon(json.optString("id", null), json.getString("uuid"), json.getInt("major"),
                json.getInt("minor"), (float) json.optDouble("latitude", 0), (float) json.optDouble("longitude", 0),
                json.optInt("dwellTime", 0));
    }

    public static JSONObject detectedIBeaconToJSON(DetectedIBeacon iBeacon) throws JSONException {
        JSONObject json = iBeaconToJSON(iBeacon);
        json.put("rssi", iBeacon.getRssi());
        // The byte is widened to int with its sign kept, so a txPower of -59 is written as -59 and
        // survives the byte cast on read.
        json.put("txPower", (int) iBeacon.getTxPower());
        json.put("firstDetectionTime", iBeacon.getFirstDetectionTime());
        return json;
    }

    private static DetectedIBeacon detectedIBeaconFromJSON(JSONObject json) throws JSONException {
        // A missing rssi or txPower reads as 0; a missing firstDetectionTime reads as -1.
        DetectedIBeacon iBeacon = new DetectedIBeacon(json.getString("uuid"), json.getInt("major"),
                json.getInt("minor"), json.optInt("rssi"), (byte) json.optInt("txPower"),
                json.optLong("firstDetectionTime", -1));
        // Id, coordinates and dwell time are not constructor arguments, so the same object is
        // parsed again as an IBeacon and passed to updateLocation.
        iBeacon.updateLocation(iBeaconFromJSON(json));
        return iBeacon;
    }

    public static JSONArray iBeaconsSetToJSONArray(Set<DetectedIBeacon> iBeacons) throws JSONException {
        JSONArray array = new JSONArray();
        for (DetectedIBeacon iBeacon : iBeacons) {
            array.put(detectedIBeaconToJSON(iBeacon));
        }
        return array;
    }

    public static Set<DetectedIBeacon> iBeaconsFromJSONArray(JSONArray array) throws JSONException {
        // Entries the set counts as equal collapse into one, so the result can be smaller than the
        // array.
        Set<DetectedIBeacon> iBeacons = new HashSet<DetectedIBeacon>();
        for (int i = 0; i < array.length(); i++) {
            iBeacons.add(detectedIBeaconFromJSON(array.getJSONObject(i)));
        }
        return iBeacons;
    }
}
