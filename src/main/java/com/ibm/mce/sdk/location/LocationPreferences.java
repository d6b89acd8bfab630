/*
 * Keeps location settings and state in the SDK's Preferences, each under its own key: simple
 * values with defaults, and larger objects as JSON strings. ReferenceArea, LocationsState and the
 * geofence state list are written as JSON and read back from it. A bad stored string is logged and
 * gives null, a new state or the states read so far. LocationsState compares the geofence ids a
 * search wants with those registered to work out what to add or remove. It snapshots the ids an
 * add or remove task works on and reports changes to GeofenceStateManager. URL builds the sync
 * endpoint from registration details.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;
import android.location.Location;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.beacons.IBeacon;
import com.ibm.mce.sdk.location.cognitive.CustomLocation;
import com.ibm.mce.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Location settings and state: sync and search settings, the synced reference area, the
 * geofences and beacons being tracked and the geofence states.
 */
public class LocationPreferences extends Preferences {

    private static final String TAG = "LocationPreferences";
    private static final String ENABLE_LOCATIONS = "enableLocations";
    private static final String LOCATIONS_SEARCH_RADIUS = "locationsSearchRadius";
    private static final String MIN_LOCATIONS_PER_SEARCH = "minLocationsPerSearch";
    private static final String MAX_LOCATIONS_PER_SEARCH = "maxLocationsPerSearch";
    private static final String REF_AREA_RADIUS = "refAreaRadius";
    private static final String SYNC_INTERVAL = "locationSyncInterval";
    private static final String LOCATION_RESPONSIVENESS = "locationResponsiveness";
    private static final String PROVIDER_PREFERENCES = "providerPreferences";
    private static final String DEFAULT_DWELL_TIME = "defaultDwellTime";
    private static final String CURRENT_REF_AREA = "currentRefArea";
    private static final String CURRENT_LOCATIONS_STATE = "currentLocationsState";
    private static final String GEOFENCE_STATES = "geofenceStates";
    /**
     * Keeps custom-location ids apart from geofence ids in the wanted set, so the same raw id can
     * appear as both.
     */
    static final String CUSTOM_PREFIX = "custom_";

    public static final LocationsUrl URL = new LocationsUrl();

    public static class LocationsUrl extends MceServerUrl {
        public String getLocationsUrl(Context context) {
            RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
            // Builds base/3.0/apps/{app key}/users/{user id}/channels/{channel id}/locations/sync,
            // so it needs the user and channel ids that registration produced.
            return buildURL(getBaseUrl(), "3.0", "apps", MceSdk.getRegistrationClient().getAppKey(context), "users",
                    details.getUserId(), "channels", details.getChannelId(), "locations", "sync");
        }
    }

    public static boolean isEnableLocations(Context context) {
        return getBoolean(context, ENABLE_LOCATIONS, false);
    }

    public static void setEnableLocations(Context context, boolean enable) {
        setBoolean(context, ENABLE_LOCATIONS, enable);
    }

    public static int getLocationsSearchRadius(Context context) {
        return getInt(context, LOCATIONS_SEARCH_RADIUS, 100000);
    }

    public static void setLocationsSearchRadius(Context context, int radius) {
        setInt(context, LOCATIONS_SEARCH_RADIUS, radius);
    }

    public static int getMinLocationsPerSearch(Context context) {
        return getInt(context, MIN_LOCATIONS_PER_SEARCH, 1);
    }

    public static void setMinLocationsPerSearch(Context context, int value) {
        setInt(context, MIN_LOCATIONS_PER_SEARCH, value);
    }

    public static int getMaxLocationsPerSearch(Context context) {
        return getInt(context, MAX_LOCATIONS_PER_SEARCH, 20);
    }

    public static void setMaxLocationsPerSearch(Context context, int value) {
        setInt(context, MAX_LOCATIONS_PER_SEARCH, value);
    }

    public static int getRefAreaRadius(Context context) {
        return getInt(context, REF_AREA_RADIUS, 100000);
    }

    public static void setRefAreaRadius(Context context, int radius) {
        setInt(context, REF_AREA_RADIUS, radius);
    }

    public static long getSyncInterval(Context context) {
        // Defaults to 300000 ms, that is 5 minutes, until a value is set.
        return getLong(context, SYNC_INTERVAL, 300000);
    }

    public static void setSyncInterval(Context context, long millis) {
        setLong(context, SYNC_INTERVAL, millis);
    }

    public static long getLocationResponsiveness(Context context) {
        // Same 300000 ms (5 minute) default as the sync interval.
        return getLong(context, LOCATION_RESPONSIVENESS, 300000);
    }

    public static void setLocationResponsiveness(Context context, long millis) {
        setLong(context, LOCATION_RESPONSIVENESS, millis);
    }

    public static JSONArray getProviderPreferences(Context context) {
        try {
            // Provider names default to gps then network; a stored string that is not a JSON array
            // gives an empty array, not these defaults.
            return new JSONArray(getString(context, PROVIDER_PREFERENCES, "[\"gps\",\"network\"]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void setProviderPreferences(Context context, JSONArray providers) {
        setString(context, PROVIDER_PREFERENCES, providers.toString());
    }

    /** Dwell time in seconds for locations the server sends without one. */
    public static int getDefaultDwellTime(Context context) {
        // 300 seconds, that is 5 minutes.
        return getInt(context, DEFAULT_DWELL_TIME, 300);
    }

    public static ReferenceArea getCurrentRefArea(Context context) {
        String json = getString(context, CURRENT_REF_AREA, null);
        // Null when nothing is stored; a string that fails to parse below also gives null.
        if (json == null) {
            return null;
        }
        try {
            return ReferenceArea.fromJSON(new JSONObject(json));
        } catch (JSONException e) {
            Logger.e(TAG, "Bad stored reference area " + json, e);
            return null;
        }
    }

    public static void setCurrentRefArea(Context context, ReferenceArea area) {
        try {
            // A null area passes null to setString; if toJSON throws, setString is skipped and the
            // previous value stays stored.
            setString(context, CURRENT_REF_AREA, area != null ? area.toJSON().toString() : null);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store reference area", e);
        }
    }

    public static LocationsState getCurrentLocationsState(Context context) {
        String json = getString(context, CURRENT_LOCATIONS_STATE, null);
        // A missing or unparsable string falls through to a new state built from the active
        // geofences in GeofenceStateManager, so callers never get null.
        if (json != null) {
            try {
                return LocationsState.fromJSON(context, new JSONObject(json));
            } catch (JSONException e) {
                Logger.e(TAG, "Bad stored locations state " + json, e);
            }
        }
        return new LocationsState(context);
    }

    public static void setCurrentLocationsState(Context context, LocationsState state) {
        try {
            // As with the reference area, a JSONException skips the write and leaves the previous
            // state stored.
            setString(context, CURRENT_LOCATIONS_STATE, state != null ? state.toJSON().toString() : null);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store locations state", e);
        }
    }

    public static List<GeofenceState> getGeofenceStates(Context context) {
        List<GeofenceState> states = new LinkedList<GeofenceState>();
        try {
            // Each element needs all eight fields; the first bad element ends the loop, and the
            // states read before it are still returned.
            JSONArray array = new JSONArray(getString(context, GEOFENCE_STATES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                states.add(new GeofenceState(json.getString("id"), (float) json.getDouble("latitude"),
                        (float) json.getDouble("longitude"), json.getInt("radius"), json.getInt("dwellTime"),
                        json.getBoolean("entered"), json.getBoolean("dwelled"), json.getBoolean("active")));
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Bad stored geofence states", e);
        }
        return states;
    }

    public static void setGeofenceStates(Context context, List<GeofenceState> states) {
        JSONArray array = new JSONArray();
        try {
            for (GeofenceState state : states) {
                JSONObject json = new JSONObject();
                json.put("id", state.getId());
                // Coordinates are widened to double for JSON and narrowed back to float when read.
                json.put("latitude", (double) state.getLatitude());
                json.put("longitude", (double) state.getLongitude());
                json.put("radius", state.getRadius());
                json.put("dwellTime", state.getDwellTime());
                json.put("entered", state.isEntered());
                json.put("dwelled", state.isDwelled());
                json.put("active", state.isActive());
                array.put(json);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store geofence states", e);
        }
        // On a JSONException the array holds only the entries added before the failing one, and
        // that partial array is still stored.
        setString(context, GEOFENCE_STATES, array.toString());
    }

    private static JSONObject locationToJSON(Location location) throws JSONException {
        // A null location gives null, so JSONObject.put drops the key; optJSONObject later returns
        // null, which locationFromJSON turns back into a null Location.
        return location == null ? null : LocationUtil.locationToJSON(location);
    }

    private static Location locationFromJSON(JSONObject json) throws JSONException {
        return json == null ? null : LocationUtil.locationFromJSON(json);
    }

    private static JSONArray toArray(Collection<String> values) {
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        return array;
    }

    private static Set<String> toSet(JSONArray array) throws JSONException {
        Set<String> set = new HashSet<String>();
        // A missing array gives an empty set.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                set.add(array.getString(i));
            }
        }
        return set;
    }

    /**
     * The area around the device whose locations were synced: its (fuzzed) center, the real
     * location, its radius and the server's last sync time.
     */
    public static class ReferenceArea {

        private final Location location;
        private final Location realLocation;
        private final int radius;
        /**
         * Not final: the sync time is updated in place through setLastSynched.
         */
        private Date lastSynched;

        public ReferenceArea(Location location, Location realLocation, int radius, Date lastSynched) {
            this.location = location;
            this.realLocation = realLocation;
            this.radius = radius;
            this.lastSynched = lastSynched;
        }

        public Location getLocation() {
            return location;
        }

        public Location getRealLocation() {
            return realLocation;
        }

        public int getRadius() {
            return radius;
        }

        public Date getLastSynched() {
            return lastSynched;
        }

        public void setLastSynched(Date lastSynched) {
            this.lastSynched = lastSynched;
        }

        JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("location", locationToJSON(location));
            json.put("realLocation", locationToJSON(realLocation));
            json.put("radius", radius);
            // -1 stands for no sync time; fromJSON maps any negative value back to null.
            json.put("lastSynched", lastSynched != null ? lastSynched.getTime() : -1);
            return json;
        }

        static ReferenceArea fromJSON(JSONObject json) throws JSONException {
            // A missing or negative lastSynched gives null. radius is required, and a missing one
            // throws, which getCurrentRefArea logs and turns into null.
            long lastSynched = json.optLong("lastSynched", -1);
            return new ReferenceArea(locationFromJSON(json.optJSONObject("location")),
                    locationFromJSON(json.optJSONObject("realLocation")), json.getInt("radius"),
                    lastSynched >= 0 ? new Date(lastSynched) : null);
        }
    }

    /**
     * What the last search found near the device and what is registered with Play Services:
     * the geofences wanted, the geofences registered, the beacons tracked, and the add or remove
     * task under way. Geofences added or removed are handed on to the GeofenceStateManager.
     */
    public static class LocationsState {

        /**
         * Used only to reach GeofenceStateManager.
         */
        private Context context;
        private Location lastSearchLocation;
        private int lastSearchRadius;
        /**
         * Ids the last search wants registered, with custom-location ids carrying CUSTOM_PREFIX.
         */
        private Set<String> wantedGeofencesIds = new HashSet<String>();
        /**
         * Ids held as registered; compared with the wanted ids to work out adds and removes.
         */
        private Set<String> trackedGeofencesIds = new HashSet<String>();
        private Set<String> trackedBeaconsIds = new HashSet<String>();
        /**
         * Snapshot of the ids the running add or remove task covers; emptied when the task ends.
         */
        private Set<String> currentGeofencesInTask = new HashSet<String>();
        /**
         * A flag kept for callers; none of the methods here set or clear it on their own.
         */
        private boolean taskActive;

        /** A new state starts from the geofences that are registered. */
        public LocationsState(Context context) {
            this.context = context;
            // Reads GeofenceStateManager's state list under its SYNC_OBJ lock, so code holding the
            // same lock cannot change the list while it is iterated.
            synchronized (GeofenceStateManager.SYNC_OBJ) {
                for (GeofenceState state : GeofenceStateManager.getInstance(context).geofenceStates) {
                    if (state.isActive()) {
                        trackedGeofencesIds.add(state.getId());
                    }
                }
            }
        }

        /**
         * Used only by fromJSON, which fills every field itself, including context.
         */
        private LocationsState() {
        }

        public Location getLastSearchLocation() {
            return lastSearchLocation;
        }

        public int getLastSearchRadius() {
            return lastSearchRadius;
        }

        public Set<String> getTrackedBeaconsIds() {
            // Returns the live set, not a copy; after the next updateSearch it no longer belongs
            // to this state.
            return trackedBeaconsIds;
        }

        /** Keeps the locations found around location within radius as the wanted ones. */
        public void updateSearch(Location location, int radius, List<LocationApi> locations) {
            lastSearchLocation = location;
            lastSearchRadius = radius;
            // Fresh sets replace the old ones, so ids from the previous search are dropped rather
            // than merged.
            wantedGeofencesIds = new HashSet<String>();
            trackedBeaconsIds = new HashSet<String>();
            for (LocationApi location1 : locations) {
                // Example: an IBeacon b1, a CustomLocation c1 and a geofence g1 give
                // trackedBeaconsIds {b1} and wantedGeofencesIds {custom_c1, g1}.
                if (location1 instanceof IBeacon) {
                    trackedBeaconsIds.add(location1.getId());
                } else if (location1 instanceof CustomLocation) {
                    wantedGeofencesIds.add(CUSTOM_PREFIX + location1.getId());
                } else {
                    wantedGeofencesIds.add(location1.getId());
                }
            }
        }

        /** Changed geofences are registered again. */
        public void setUpdatedLocations(List<LocationApi> locations) {
            for (LocationApi location : locations) {
                // Dropping an id from the tracked set makes getGeofencesToAdd return it again
                // while it is still wanted.
                trackedGeofencesIds.remove(location.getId());
            }
        }

        public Set<String> getGeofencesToAdd() {
            // Example: wanted {a, b} and tracked {b, c} give {a} to add and, in
            // getGeofencesToRemove, {c} to remove; both are computed fresh on each call.
            Set<String> toAdd = new HashSet<String>(wantedGeofencesIds);
            toAdd.removeAll(trackedGeofencesIds);
            return toAdd;
        }

        public Set<String> getGeofencesToRemove() {
            Set<String> toRemove = new HashSet<String>(trackedGeofencesIds);
            toRemove.removeAll(wantedGeofencesIds);
            return toRemove;
        }

        public Set<String> getCurrentGeofencesInTask() {
            return currentGeofencesInTask;
        }

        public boolean isTaskActive() {
            return taskActive;
        }

        public void setIsTaskActive(boolean taskActive) {
            this.taskActive = taskActive;
        }

        public void addTaskStarted() {
            // Snapshots the ids to add when the task starts, so a later updateSearch does not
            // change which ids the running task covers.
            currentGeofencesInTask = getGeofencesToAdd();
        }

        public void removeTaskStarted() {
            // Same snapshot for removal; geofencesRemoved later acts on exactly these ids.
            currentGeofencesInTask = getGeofencesToRemove();
        }

        public void geofencesAdded(String[] ids) {
            // The ids passed in, not the snapshot, are marked tracked and active; the snapshot is
            // then cleared.
            for (String id : ids) {
                trackedGeofencesIds.add(id);
                GeofenceStateManager.getInstance(context).setGeofenceActive(id, true);
            }
            currentGeofencesInTask = new HashSet<String>();
        }

        public void geofencesRemoved() {
            // Removal uses the ids snapshotted by removeTaskStarted, so that must be called first;
            // with an empty snapshot nothing changes.
            for (String id : currentGeofencesInTask) {
                GeofenceStateManager.getInstance(context).setGeofenceActive(id, false);
            }
            trackedGeofencesIds.removeAll(currentGeofencesInTask);
            currentGeofencesInTask = new HashSet<String>();
        }

        public void taskCompleted() {
            // Clears only the snapshot; tracked ids and GeofenceStateManager are left as they
            // were.
            currentGeofencesInTask = new HashSet<String>();
        }

        JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("lastSearchLocation", locationToJSON(lastSearchLocation));
            json.put("lastSearchRadius", lastSearchRadius);
            // Sets are stored as JSON string arrays in HashSet iteration order, which carries no
            // meaning.
            json.put("wantedGeofences", toArray(wantedGeofencesIds));
            json.put("trackedGeofences", toArray(trackedGeofencesIds));
            json.put("trackedBeacons", toArray(trackedBeaconsIds));
            json.put("geofencesInTask", toArray(currentGeofencesInTask));
            json.put("taskActive", taskActive);
            return json;
        }

        static LocationsState fromJSON(Context context, JSONObject json) throws JSONException {
            LocationsState state = new LocationsState();
            state.context = context;
            state.lastSearchLocation = locationFromJSON(json.optJSONObject("lastSearchLocation"));
            // Missing keys fall back to 0, empty sets and false, so a partial stored object still
            // loads.
            state.lastSearchRadius = json.optInt("lastSearchRadius");
            state.wantedGeofencesIds = toSet(json.optJSONArray("wantedGeofences"));
            state.trackedGeofencesIds = toSet(json.optJSONArray("trackedGeofences"));
            state.trackedBeaconsIds = toSet(json.optJSONArray("trackedBeacons"));
            state.currentGeofencesInTask = toSet(json.optJSONArray("geofencesInTask"));
            state.taskActive = json.optBoolean("taskActive");
            return state;
        }
    }
}
