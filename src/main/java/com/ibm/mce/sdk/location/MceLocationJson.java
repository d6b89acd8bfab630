/*
 * Converts locations to and from the JSON objects used in broadcasts: iBeacons go through
 * IBeaconsJson, any other location becomes a flat object with id, latitude, longitude, radius and
 * dwellTime, and parsing always yields an MceGeofence.
 */
package com.ibm.mce.sdk.location;

import com.ibm.mce.sdk.beacons.IBeacon;
import com.ibm.mce.sdk.beacons.IBeaconsJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Locations in the SDK's broadcasts.
 */
public class MceLocationJson {

    public static JSONObject locationToJSON(LocationApi location) throws JSONException {
        if (location instanceof IBeacon) {
            return IBeaconsJson.iBeaconToJSON((IBeacon) location);
        }
        JSONObject json = new JSONObject();
        json.put("id", location.getId());
        json.put("latitude", (double) location.getLatitude());
        json.put("longitude", (double) location.getLongitude());
        json.put("radius", location.getRadius());
        json.put("dwellTime", location.getDwellTime());
        return json;
    }

    public static MceLocation locationFromJSON(JSONObject json) throws JSONException {
        // Missing id and dwellTime give null and 0; a missing latitude, longitude or radius throws
        // JSONException.
        return new MceGeofence(json.optString("id", null), (float) json.getDouble("latitude"),
                (float) json.getDouble("longitude"), json.getInt("radius"), json.optInt("dwellTime", 0));
    }
}
