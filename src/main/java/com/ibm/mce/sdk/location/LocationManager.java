/*
 * Keeps the device's set of relevant geofences, iBeacons and custom locations in step with the
 * server and with the device's position. syncCurrentReferenceArea posts the reference area to the
 * locations URL, applies the returned deletions and additions to the local databases, then either
 * repeats the last search or falls back to registerNearbyLocations. registerNearbyLocations finds
 * stored locations around a position with an adaptive radius (getRelevantLocations driving
 * SearchRadiusIterator), adds reported custom locations that have a place id, saves the result in
 * the persisted LocationsState and switches the Bluetooth scanner preference to match the tracked
 * beacons. Both paths read and write that state while holding
 * GeofencesManager.GEOFENCE_OPERATIONS_SYNC, and both end in
 * GeofencesManager.ensureGeofenceOperations. enableLocationSupport and disableLocationSupport
 * switch the stored enable flag and the sync alarm on and off.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;
import android.location.Location;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.beacons.IBeacon;
import com.ibm.mce.sdk.beacons.IBeaconsPreferences;
import com.ibm.mce.sdk.beacons.MceBluetoothScanner;
import com.ibm.mce.sdk.location.cognitive.CognitiveLocationDatabaseHelper;
import com.ibm.mce.sdk.location.cognitive.CognitiveLocationManager;
import com.ibm.mce.sdk.location.cognitive.CustomLocation;
import com.ibm.mce.sdk.location.cognitive.CustomRule;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmScheduler;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationManager {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n"
			+ "5725E28, 5725S01, 5725I03\n" + "\u05b2\u00a9 Copyright IBM Corp. 2016, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    /**
     * Log tag shared by every Logger call in this class.
     */
    private final static String TAG = "@Location.@Manager";
	
    /**
     * Returns a shortened version of a Location object in string format
     * @param L Location object
     * @return Shortened string
     */
    private static String createDebugString(Location L) {
        // Used only to log the incoming position in registerNearbyLocations.
        return "lat = " + L.getLatitude()
                + " lng = " + L.getLongitude()
                + " provider = " + L.getProvider()
                + " accuracy = " + L.getAccuracy();
    }

    /**
     * Cancels the location sync alarms, clears the stored location data and disables the location support.
     * @see #enableLocationSupport(Context)
     */
    public static void disableLocationSupport(Context context) {
        // Acts only while the enable flag is set, so a second call in a row does nothing.
        if(LocationPreferences.isEnableLocations(context)) {

            Logger.d(TAG, "Disabling location support");

            // Cancel the data sync alarms
            AlarmScheduler scheduler = new AlarmScheduler(context);
            // A new listener object is built here and handed to cancel, in the same way
            // enableLocationSupport builds one to schedule.
            LocationSyncAlarmListener alarmListener = new LocationSyncAlarmListener();
            scheduler.cancel(context, alarmListener);

            // Clear reference area
            LocationPreferences.setCurrentRefArea(context, null);
            LocationPreferences.setCurrentLocationsState(context, null);
            // Store in preferences that we don't want any geofences anymore
            LocationPreferences.setEnableLocations(context, false);

            // Only the scanner preference is changed here; no scanner method is called.
            IBeaconsPreferences.setBluetoothScannerEnabled(context, false);
        }
    }
    /**
     * Enables the location support: schedules the location sync alarms and starts the location retrieval engine.
     * If the location support is already enabled, only the sync alarms are rescheduled.
     * @see #disableLocationSupport(Context)
     */
    public static void enableLocationSupport(Context context){
        // The first enable schedules with true as the first flag and starts location updates,
        // while a re-enable schedules with false and does not restart updates. The enable flag is
        // stored only after the alarm and updates are started.
        if(!LocationPreferences.isEnableLocations(context)){

            Logger.d(TAG, "Enabling location support");

            // Schedule the data sync alarms
            AlarmScheduler scheduler = new AlarmScheduler(context);
            LocationSyncAlarmListener alarmListener = new LocationSyncAlarmListener();
            scheduler.schedule(alarmListener, true, true);
            LocationRetrieveService.startLocationUpdates(context);

            // Store in preferences that we want geofences
            LocationPreferences.setEnableLocations(context, true);
        }
        else {
            Logger.d(TAG, "Re-Enabling location support");

            AlarmScheduler scheduler = new AlarmScheduler(context);
            LocationSyncAlarmListener alarmListener = new LocationSyncAlarmListener();
            scheduler.schedule(alarmListener, false, true);
        }
    }

 
    /**
     * Finds the stored locations within the given radius of the reference location.
     * @param refLocation Reference location
     * @param refRadius Search radius
     * @param db Locations database
     * @return The search result with the given radius
     */
    public static LocationsSearchResult findLocations(Location refLocation,int refRadius, LocationsDatabaseHelper db) {
        // The radius becomes a bounding area through LocationUtil.getLocationBounds, with latitude
        // and longitude narrowed to float. The query runs once at this fixed radius, unlike
        // getRelevantLocations, and the cursor is handed back open inside the result.
        LocationsDatabaseHelper.LocationCursor qc = db.findLocations(LocationUtil.getLocationBounds(
                (float) refLocation.getLatitude(), (float) refLocation.getLongitude(),
                refRadius));
        return new LocationsSearchResult(qc, refRadius);
    }
    /**
     * Generates the JSON request for the locations sync
     * @param ctx Context
     * @param loc Reference location
     * @param radius Radius in meters 
     * @param lastSynced Last synchronization date
     * @return Request payload as JSON Object
     * @throws JSONException If JSON creating failed
     */
	private static JSONObject generateLocationJson(Context ctx, Location loc, int radius, Date lastSynced) throws JSONException {
		// The payload holds only the centre, the radius in meters and the last sync date in ISO
		// 8601 form.
		JSONObject payload = new JSONObject();
		payload.put("longitude", loc.getLongitude());
		payload.put("latitude", loc.getLatitude());
		payload.put("radius", radius);
		payload.put("lastSynced", Iso8601.toString(lastSynced));
		return payload;
	}
	 /**
     * @param ctx
     * @return List of all locations
     */
    public static List<LocationApi> getAllLocations(Context ctx) {
        // Stored geofences and beacons come first in the list, then the active custom locations.
        LocationsDatabaseHelper db = LocationsDatabaseHelper.geGeofencesDatabaseHelper(ctx);

        List<LocationApi> locations = new LinkedList<LocationApi>();
        LocationsDatabaseHelper.LocationCursor qc = db.getAllLocations();


        // The do/while reads a row before moving, so it relies on the cursor already sitting on
        // its first row whenever the count is positive. A count of zero skips the loop.
        if (qc.getCount() > 0) {
            do {
                locations.add(qc.getLocation());
            } while (qc.moveToNext());
        }

        List<CustomLocation> customLocations = CognitiveLocationManager.getActiveCustomLocations(ctx);

        for(CustomLocation customLocation : customLocations) {
            locations.add(customLocation);
        }

        return locations;
    }
    /**
     * Returns the stored MceLocation associated with the specified id, or null if not found.<br />
     * @param id
     * @return The MceLocation object or null.
     */
    public static MceLocation getLocation(Context ctx, String id) {
        // When several rows match, only the row the cursor is on is returned.
        LocationsDatabaseHelper db = LocationsDatabaseHelper.geGeofencesDatabaseHelper(ctx);
        LocationsDatabaseHelper.LocationCursor qc = db.getLocation(id);
        if (qc.getCount() > 0) {
            return qc.getLocation();
        } else {
            return null;
        }

    }
    /**
     * Returns the stored location objects associated with the specified ids, or an empty list if none are found.<br />
     * @param ids
     * @return The location objects.
     */
    public static List<LocationApi> getLocations(Context ctx, Set<String> ids) {
        List<LocationApi> locations = new LinkedList<>();

        // Geofence and beacon ids go into a set, so duplicates collapse, while custom ids stay in
        // a list as given.
        Set<String> geofenceOrBeaconIds = new HashSet<>();
        List<Object> customIds = new LinkedList<>();

        // Split the ids up into custom location ids and iBeacon or geofence ids
        for(String id : ids) {
            // An id such as "custom_42" is looked up in the custom location database as "42"; any
            // other id is looked up in the locations database.
            if (id.startsWith("custom_")) {
                // Custom format is "custom_id"
                customIds.add(id.substring("custom_".length()));
            } else {
                // Either Geofences or Beacons
                geofenceOrBeaconIds.add(id);
            }
        }

        // Now get our IBeacon/Geofences
        if(!geofenceOrBeaconIds.isEmpty()) {
            // Each database is queried only when it has ids to look for, so an empty id set
            // returns an empty list without a query.
            LocationsDatabaseHelper db = LocationsDatabaseHelper.geGeofencesDatabaseHelper(ctx);
            LocationsDatabaseHelper.LocationCursor qc = db.getLocations(geofenceOrBeaconIds);

            if (qc.getCount() > 0) {
                do {
                    locations.add(qc.getLocation());
                } while (qc.moveToNext());
            }
        }

        // Get our CustomLocation objects
        if(!customIds.isEmpty()) {
            CognitiveLocationDatabaseHelper databaseHelper = CognitiveLocationDatabaseHelper.getInstance(ctx);
            List<CustomLocation> customLocations = databaseHelper.getCustomLocationAccess().getInstances(customIds);

            for(CustomLocation customLocation : customLocations) {
                locations.add(customLocation);
            }
        }

        return locations;
    }

    /**
     *
     * @param refLocation
     * @return the cursor of the locations within the search radius and the resulting actual search radius
     */
    public static LocationsSearchResult getRelevantLocations(
            Context ctx, Location refLocation) {
        // The search starts at the preferred radius and may grow only up to the current reference
        // area's radius, which is the iterator's limit.
        int radius = LocationPreferences.getLocationsSearchRadius(ctx);
        int resultsLimitMin = LocationPreferences.getMinLocationsPerSearch(ctx);
        int resultsLimitMax = LocationPreferences.getMaxLocationsPerSearch(ctx);

        LocationsDatabaseHelper db = LocationsDatabaseHelper.geGeofencesDatabaseHelper(ctx);

        SearchRadiusIterator searchRadiusIterator = new SearchRadiusIterator(
                radius, LocationPreferences.getCurrentRefArea(ctx)
                .getRadius());

        Logger.v(TAG, "Starting search for  " + refLocation.getLatitude()
                + ", " + refLocation.getLongitude() + " with radius "
                + radius);

        // Example with start radius 1000, limit 5000, minimum 5 and maximum 20 results: 1000 finds
        // 2, so the radius grows to 2000. That finds 30, so it shrinks to 2000 - (2000 - 1000) / 2
        // = 1500. That finds 12, which is in range, so the cursor is returned with radius 1500.
        LocationsDatabaseHelper.LocationCursor qc;
        // Adjust the radius until the number of results is within the limits
        do {
            qc = db.findLocations(LocationUtil.getLocationBounds(
                    (float) refLocation.getLatitude(), (float) refLocation.getLongitude(),
                    radius));

            int resultsFound = qc.getCount();

            Logger.v(TAG, "Search iter: " + refLocation.getLatitude() + ", "
                    + refLocation.getLongitude() + " with radius " + radius
                    + " and got " + resultsFound + " results");

            // Too few results widen the search and too many narrow it. The loop leaves early only
            // when a count falls within the limits inclusive.
            if (resultsFound < resultsLimitMin) {
                radius = searchRadiusIterator.increaseSearchRadius();
            } else if (resultsFound > resultsLimitMax) {
                radius = searchRadiusIterator.decreaseSearchRadius();
            } else {
                Logger.v(TAG, "Searched " + refLocation.getLatitude()
                        + ", " + refLocation.getLongitude()
                        + " with radius " + radius + " and got "
                        + resultsFound + " results");

                return new LocationsSearchResult(qc, radius);
            }
        } while (radius != -1);

        // When the iterator gives up, the cursor from the last query is returned, but it is paired
        // with the reference area radius rather than the radius that query used.
        int refAreaRadius = LocationPreferences.getCurrentRefArea(ctx).getRadius();
        Logger.v(TAG,
                "Search radius got to -1. Returning search results with radius "
                        + refAreaRadius);
        return new LocationsSearchResult(qc, refAreaRadius);
    }

    /**
     * Pairs an open cursor of found locations with the radius it stands for.
     * registerNearbyLocations stores that radius as the last search radius.
     */
    public static class LocationsSearchResult {
        private LocationsDatabaseHelper.LocationCursor searchResults;
        private int resultsRadius;

        public LocationsSearchResult(LocationsDatabaseHelper.LocationCursor searchResults,
                                         int resultsRadius) {
            this.searchResults = searchResults;
            this.resultsRadius = resultsRadius;
        }

        public int getResultsRadius() {
            return resultsRadius;
        }

        public LocationsDatabaseHelper.LocationCursor getSearchResults() {
            return searchResults;
        }

    }

    /**
     * Builds a geofence, an iBeacon or a custom location from one server entry. Any other type
     * gives null, which the caller skips. A missing locationId or type throws JSONException.
     */
    private static LocationApi locationFromJson(Context ctx, JSONObject json) throws JSONException {
        LocationApi newLocation = null;
        String id = json.getString("locationId");
        String type = json.getString("type");
        // A missing or zero dwellTime both fall back to the stored default.
        int dwellTime = json.optInt("dwellTime", LocationPreferences.getDefaultDwellTime(ctx));
        if (dwellTime == 0)
            dwellTime = LocationPreferences.getDefaultDwellTime(ctx);

        // Geofence and iBeacon entries require latitude and longitude; custom entries read only
        // radius and rules and carry no coordinates.
        if ("geofence".equals(type)) {
            float lng = (float) json.getDouble("longitude");
            float lat = (float) json.getDouble("latitude");
            int radius = json.getInt("radius");
            newLocation = new MceGeofence(id, lat, lng, radius, dwellTime);
        } else if ("ibeacon".equals(type)) {
            float lng = (float) json.getDouble("longitude");
            float lat = (float) json.getDouble("latitude");
            String uuid = json.getString("uuid");
            int major = json.getInt("major");
            int minor = json.getInt("minor");
            newLocation = new IBeacon(id, uuid, major, minor, lat, lng, dwellTime);
        } else if ("custom".equals(type)) {
            int radius = json.getInt("radius");
            JSONArray rulesJson = json.getJSONArray("rules");

            List<CustomRule> customRules = new LinkedList<>();

            // Each rule's name becomes the attribute, threshold the default value and delta the
            // notification threshold. Note that the constructor takes the operation between the
            // two numbers.
            for(int i=0; i<rulesJson.length(); i++) {
                JSONObject ruleJson = rulesJson.getJSONObject(i);
                String attribute = ruleJson.getString("name");
                String operation = ruleJson.getString("operation");
                double defaultValue = ruleJson.getDouble("threshold");
                double notificationThreshold = ruleJson.getDouble("delta");

                CustomRule customRule = new CustomRule(id, attribute, defaultValue, operation, notificationThreshold);
                customRules.add(customRule);
            }

            // The place id is left null here. Custom locations only join the relevant set once a
            // report gives them a place id.
            CustomLocation customLocation = new CustomLocation(id, radius, dwellTime, null, customRules);
            newLocation = customLocation;
        }

        return newLocation;
    }

    /**
     *
     * @param latestDeviceLocation the currently detected device location that triggered this call
     * @return the radius of the search, or 0 if the location is null
     */
    public static int registerNearbyLocations(Context context, Location latestDeviceLocation) {
        // The same lock guards the LocationsState update in syncCurrentReferenceArea, so a search
        // and a sync never interleave their read, update and save of that state. Java monitors are
        // reentrant, so the sync path may call this method while already holding the lock.
        synchronized (GeofencesManager.GEOFENCE_OPERATIONS_SYNC) {
            if (latestDeviceLocation != null) {
                Logger.v(TAG,
                        "registerNearbyLocations: was called with location: "
                                + createDebugString(latestDeviceLocation));

                LocationPreferences.LocationsState locationState = LocationPreferences.getCurrentLocationsState(context);

                // The adaptive search may widen or narrow its radius before returning.
                LocationsSearchResult relevantLocationsSearchResult = LocationManager.getRelevantLocations(context, latestDeviceLocation);

                LocationsDatabaseHelper.LocationCursor searchResult = relevantLocationsSearchResult
                        .getSearchResults();
                List<LocationApi> newRelevantLocations = new LinkedList<LocationApi>();
                if (searchResult.getCount() > 0) {
                    do {
                        LocationApi MceLocation = searchResult.getLocation();
                        newRelevantLocations.add(MceLocation);

                    } while (searchResult.moveToNext());
                }

                // Reporting the device position to the custom location manager returns custom
                // locations, and only those with a place id are added.
                List<CustomLocation> newCustomLocations = CognitiveLocationManager.reportDeviceLocation(context, latestDeviceLocation);

                for(CustomLocation customLocation : newCustomLocations) {
                    // Only add custom locations that have a place id
                    if(customLocation.getPlaceId() != null) {
                        newRelevantLocations.add(customLocation);
                    }
                }

                Logger.v(TAG, "[qamark] Relevant locations for " + latestDeviceLocation + " are: " + newRelevantLocations + ". search radius is " + relevantLocationsSearchResult.getResultsRadius());
                // The state keeps the position, the radius actually used and the new location
                // list, and it is saved right away so that later syncs search from this point.
                locationState.updateSearch(latestDeviceLocation, relevantLocationsSearchResult.getResultsRadius(), newRelevantLocations);
                LocationPreferences.setCurrentLocationsState(context, locationState);

                // Scanner rules: no tracked beacons and scanner on turns it off. Tracked beacons
                // and scanner off turns it on and starts it. Tracked beacons with the scanner
                // already on changes nothing.
                if (locationState.getTrackedBeaconsIds().isEmpty()
                        && IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
                    Logger.v(TAG, "No iBeacons in relevant locations. Disabling bluetooth scanner");
                    // no beacons in relevant locations list, turn off beacon tracking
                    IBeaconsPreferences.setBluetoothScannerEnabled(context, false);
                } else if (!locationState.getTrackedBeaconsIds().isEmpty()) {
                    if (!IBeaconsPreferences
                            .isBluetoothScannerEnabled(context)) {
                        Logger.v(TAG, "Found iBeacons in relevant locations. Enabling bluetooth scanner");
                        // found new beacons, turn on beacon tracking
                        IBeaconsPreferences.setBluetoothScannerEnabled(context, true);
                        // The preference is read back after being set, and the scanner starts only
                        // if it now reads enabled.
                        if (IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
                            MceBluetoothScanner
                                    .startBluetoothScanner(context);
                        }
                    }
                }

                // Runs after the state is saved, so geofence operations see the new relevant
                // locations.
                GeofencesManager.getInstance(context)
                        .ensureGeofenceOperations();


                // A null position skips all state changes and returns 0 instead of a radius.
                return relevantLocationsSearchResult.getResultsRadius();
            } else {
                Logger.e(TAG,
                        "registerNearbyLocations received a null location");
            }
            // empty location
            return 0;
        }
    }
    /**
     * Synchronizes the nearby locations with the server.
     * It sends the reference area data as payload to the server and saves the locations received from the server into the local db.
     *
     * @see LocationRetrieveService
     *
     */
    public static void syncCurrentReferenceArea(Context ctx, LocationPreferences.ReferenceArea referenceAreaToSend, Location loc) throws Exception {
        // Both the channel id and the user id must be present, or the sync stops with an exception
        // before any network call.
        RegistrationDetails regDetails = MceSdk.getRegistrationClient().getRegistrationDetails(ctx);
        String channel = regDetails.getChannelId();
        String userId = regDetails.getUserId();

        if(channel==null || userId==null){
            Logger.i(TAG, "Device not registered - not getting geofences");
            throw new Exception("Not Registered");
        }

        JSONObject payload = generateLocationJson(ctx, referenceAreaToSend.getLocation(), referenceAreaToSend.getRadius(), referenceAreaToSend.getLastSynched());
        Logger.v(TAG, "Sending the following location json: " + payload.toString());
        HttpHelper.Response response = null;

        String url = LocationPreferences.URL.getLocationsUrl(ctx);
        Logger.v(TAG, "Locations sync using url: " + url + " and payload: " + payload);

        response = HttpHelper.postJson(url, payload.toString());

        // The call counts as failed only when the code is not 200, 202 or 204 and the body is not
        // "SUCCESS" in any case. Either a good code or that body is enough to carry on.
        if (response.getHttpResponseCode() != 200 && response.getHttpResponseCode() != 202
                && response.getHttpResponseCode() != 204 && !response.getResponseMessage().equalsIgnoreCase("SUCCESS")) {
            throw new Exception("Server call failed " + response.getHttpResponseCode() + ", " + response.getResponseMessage() + " , " + response.getHttpResponseMessage());
        }

        final List<LocationApi> modifiedLocations = new LinkedList<LocationApi>();
        String resultString = response.getResponseMessage();
        // The body must be a JSON object with a lastSynced string, otherwise a JSONException ends
        // the sync before the database is touched.
        JSONObject result = new JSONObject(resultString);

        /************** Last synched field in server response *******************/
        String lastSynchedStr = result.getString("lastSynced");
        Date lastSynchedServer = Iso8601.toDate(lastSynchedStr);

        Logger.d(TAG, "Checking for cached data: " + referenceAreaToSend.getLastSynched() + ", " + lastSynchedServer + " (" + lastSynchedStr + ")");

        // An identical lastSynced, compared to the millisecond, means nothing changed. The method
        // returns without touching the databases, the search state or the stored reference area. A
        // null stored date, as on a first sync, always goes on.
        if (referenceAreaToSend.getLastSynched() != null && referenceAreaToSend.getLastSynched().getTime() == lastSynchedServer.getTime()) {
            Logger.d(TAG, "Got cached location results. Aborting...");
            return;
        }

        LocationsDatabaseHelper db = LocationsDatabaseHelper.geGeofencesDatabaseHelper(ctx);

        /************* Deleted locations ****************/
        JSONArray deletedLocIds = result.optJSONArray("deletedLocationIds");
        // deletedLocationIds is optional; each listed id is removed before the new locations are
        // stored.
        if (deletedLocIds != null) {
            Logger.d(TAG, "Deleting locations: " + deletedLocIds);
            for (int i = 0; i < deletedLocIds.length(); i++) {
                String id = deletedLocIds.getString(i);
                db.deleteLocationById(id);
            }
        }

            /*********** Loop over all the received and insert them into local database *****/
        JSONArray newLocations = result.getJSONArray("locations");
        // The locations array is required. Entries of unknown type are skipped, and an entry with
        // a missing field throws, leaving earlier inserts of this sync in place.
        for (int j = 0; j < newLocations.length(); j++) {
            JSONObject newLoc = newLocations.getJSONObject(j);

            LocationApi current = locationFromJson(ctx, newLoc);
            if (current == null) {
                continue;
            }

            if (current instanceof MceGeofence) {
                MceGeofence geofence = (MceGeofence) current;
                // Geofences and beacons are stored with bounds from their own centre and radius,
                // so findLocations can match them by area.
                db.addGeofence((MceGeofence) current, LocationUtil.getLocationBounds(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius()));
            } else if(current instanceof IBeacon){
                IBeacon beacon = (IBeacon) current;
                db.addIBeacon(beacon, LocationUtil.getLocationBounds(beacon.getLatitude(), beacon.getLongitude(), beacon.getRadius()));
            } else if(current instanceof CustomLocation) {
                CognitiveLocationDatabaseHelper cognitiveLocationDatabaseHelper = CognitiveLocationDatabaseHelper.getInstance(ctx);
                cognitiveLocationDatabaseHelper.getCustomLocationAccess().add((CustomLocation)current);
                // Custom locations are not part of the modified locations
                continue;
            }
            modifiedLocations.add(current);

        } // for ends

        // The new date is set on the object in memory only. It is persisted at the end of the
        // method, after the locked block, so a failure before then leaves the old date for the
        // next sync.
        referenceAreaToSend.setLastSynched(lastSynchedServer);

        Logger.d(TAG, "Locations received " + result + " - new last synched: " + lastSynchedStr);

        synchronized (GeofencesManager.GEOFENCE_OPERATIONS_SYNC) {
            LocationPreferences.LocationsState locationState = LocationPreferences.getCurrentLocationsState(ctx);

            // A stored last search location means searches already ran. In that case the results
            // are redone around that point, otherwise registerNearbyLocations does a fresh
            // adaptive search.
            if (locationState.getLastSearchLocation() != null) {
                // 'Restart' our location search to take these results into account
                Logger.v(TAG, "Location updates are operational");

                List<LocationApi> currentLocations = new LinkedList<>();
                // Custom locations come from the loc parameter, while the database search below
                // reuses the last search location and radius.
                List<CustomLocation> newCustomLocations = CognitiveLocationManager.reportDeviceLocation(ctx, loc);

                for(CustomLocation customLocation : newCustomLocations) {
                    if(customLocation.getPlaceId() != null) {
                        currentLocations.add(customLocation);
                    }
                }

                // The database search is repeated when geofences or beacons changed, or when custom
                // locations from the reported device location are to join the ones it finds.
                if (!modifiedLocations.isEmpty() || !currentLocations.isEmpty()) {

                    // The changed geofences and beacons are handed to the state before the search
                    // results replace its relevant list.
                    locationState.setUpdatedLocations(modifiedLocations);

                    // Here the search is a single query at the last radius, without adaptive
                    // resizing.
                    LocationsSearchResult searchResult = findLocations(locationState.getLastSearchLocation(), locationState.getLastSearchRadius(), db);
                    if (searchResult.getSearchResults().getCount() > 0) {
                        do {
                            LocationApi MceLocation = searchResult.getSearchResults().getLocation();
                            currentLocations.add(MceLocation);

                        } while (searchResult.getSearchResults().moveToNext());
                    }
                }

                // The state is saved only when something was found, so an empty result keeps the
                // previous relevant list.
                if (!currentLocations.isEmpty()) {
                    Logger.v(TAG, "[qamark] Relevant locations for " + locationState.getLastSearchLocation() + " are: " + currentLocations);
                    locationState.updateSearch(locationState.getLastSearchLocation(), locationState.getLastSearchRadius(), currentLocations);
                    LocationPreferences.setCurrentLocationsState(ctx, locationState);
                }

                GeofencesManager.getInstance(ctx).ensureGeofenceOperations();
            } else {
                // No previous search. Register with the reference area's location.
                Logger.v(TAG, "Updating current geofences with new location");
                // The reference area's real location becomes the search centre, and location
                // updates are started after the registration.
                LocationManager.registerNearbyLocations(ctx, referenceAreaToSend.getRealLocation());
                LocationRetrieveService.startLocationUpdates(ctx);
            }
        }
        // Store the reference area with the new last synched date
        LocationPreferences.setCurrentRefArea(ctx, referenceAreaToSend);
    }


    /**
     * Runs a bisection over the search radius. minRadius is the last radius that gave too few
     * results and maxRadius the last that gave too many, or -1 while none did. Each method returns
     * the next radius to try, or -1 once no useful radius is left.
     */
    private static class SearchRadiusIterator {
        /**
         * The radius most recently handed out, or the starting radius before any call.
         */
        private int currentRadius;
        private int minRadius;
        /**
         * A value of -1 means no radius has yet given too many results, which makes
         * increaseSearchRadius double instead of bisect.
         */
        private int maxRadius;
        /**
         * Upper cap for growth, taken from the reference area radius.
         */
        private int radiusLimit;

        public SearchRadiusIterator(int currentRadius, int radiusLimit) {
            this.currentRadius = currentRadius;
            this.minRadius = 0;
            this.maxRadius = -1;
            this.radiusLimit = radiusLimit;
        }

        public int decreaseSearchRadius() {
            // A gap below 2 meters cannot be split further. Example: current 1500 and min 1000 set
            // max to 1500 and return 1250.
            if (currentRadius - minRadius < 2) {
                return -1;
            } else {
                this.maxRadius = currentRadius;
                currentRadius = currentRadius
                        - (currentRadius - minRadius) / 2;
                return currentRadius;
            }
        }

        public int increaseSearchRadius() {
            // Once the cap has been reached, further growth returns -1.
            if (currentRadius == radiusLimit) {
                return -1;
            } else {
                this.minRadius = currentRadius;

                if (this.maxRadius == -1) {
                    // Doubling is capped at the limit. Example: 400 with limit 1000 gives 800,
                    // then 1000, then -1 if results are still too few.
                    currentRadius *= 2;
                    if (currentRadius > radiusLimit) {
                        currentRadius = radiusLimit;
                    }

                    return currentRadius;
                } else {
                    // With an upper bound known the radius moves halfway up. Example: current 1250
                    // and max 1500 give 1375; a gap below 2 returns -1.
                    if (this.maxRadius - currentRadius < 2) {
                        return -1;
                    } else {
                        currentRadius = currentRadius
                                + (this.maxRadius - currentRadius) / 2;
                        return currentRadius;
                    }

                }
            }
        }

    }
}
