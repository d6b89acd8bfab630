/*
 * Learns places from device locations and activates the custom locations whose rules a place
 * meets. reportDeviceLocation finds the stored place containing the location or creates a
 * 100-metre one centered there, records the visit, computes that place's visit count and total
 * hours, and assigns the place to each custom location whose rules all pass. All data lives in the
 * shared cognitive database, and the report is synchronized so that concurrent reports don't
 * interleave visit updates.
 */
package com.ibm.mce.sdk.location.cognitive;

import android.content.Context;
import android.location.Location;

import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.db.TableSelectionBuilder;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Learns the device's places from its locations (a visit to a place per stay) and activates
 * the custom locations whose rules the current place meets.
 */
public class CognitiveLocationManager {

    private static final String TAG = "CognitiveLocationManager";
    private static final int PLACE_RADIUS = 100;

    public static List<CustomLocation> getActiveCustomLocations(Context context) {
        List<CustomLocation> active = new LinkedList<CustomLocation>();
        for (CustomLocation location : CognitiveLocationDatabaseHelper.getInstance(context)
                .getCustomLocationAccess().getAll((String) null)) {
            if (location.getPlaceId() != null) {
                active.add(location);
            }
        }
        return active;
    }

    public static synchronized List<CustomLocation> reportDeviceLocation(Context context, Location location) {
        // Without a location nothing is recorded and the current active set is returned.
        if (location == null) {
            return getActiveCustomLocations(context);
        }
        CognitiveLocationDatabaseHelper db = CognitiveLocationDatabaseHelper.getInstance(context);
        Place place = findPlace(db, location);
        // For example, a fix 150 m from every stored center gets a new place with a random id,
        // radius 100, centered on the fix.
        if (place == null) {
            place = new Place(UUID.randomUUID().toString(), (float) location.getLatitude(),
                    (float) location.getLongitude(), PLACE_RADIUS);
            db.getPlaceAccess().add(place);
        }
        recordVisit(db, place, System.currentTimeMillis());

        TableSelectionBuilder placeVisits = new TableSelectionBuilder();
        placeVisits.and("place_id", "=", place.getId());
        // Both statistics cover every visit to this place, including the one just recorded.
        double visits = db.getVisitAccess().getNumericResult("count", "*", placeVisits).doubleValue();
        double hours = db.getVisitAccess().getNumericResult("sum", "hours", placeVisits).doubleValue();
        for (CustomLocation customLocation : db.getCustomLocationAccess().getAll((String) null)) {
            // Locations already at this place are left as they are; one assigned to another place
            // can be moved here.
            if (place.getId().equals(customLocation.getPlaceId())) {
                continue;
            }
            boolean matches = true;
            for (CustomRule rule : customLocation.getRules()) {
                // Any attribute other than "visits" reads hours, and a location with no rules
                // matches every place.
                double value = "visits".equals(rule.getAttribute()) ? visits : hours;
                matches = matches && rule.matches(value);
            }
            if (matches) {
                Logger.d(TAG, "Custom location " + customLocation.getId() + " is active at place " + place.getId());
                customLocation.setPlace(place);
                db.getCustomLocationAccess().update(customLocation);
            }
        }
        return getActiveCustomLocations(context);
    }

    /**
     * Returns the first stored place whose center lies within its radius, measured in metres by
     * distanceTo; overlapping places resolve to whichever is listed first.
     */
    private static Place findPlace(CognitiveLocationDatabaseHelper db, Location location) {
        for (Place place : db.getPlaceAccess().getAll((String) null)) {
            Location center = new Location("");
            center.setLatitude(place.getCenterLatitude());
            center.setLongitude(place.getCenterLongitude());
            if (center.distanceTo(location) <= place.getRadius()) {
                return place;
            }
        }
        return null;
    }

    private static void recordVisit(CognitiveLocationDatabaseHelper db, Place place, long now) {
        List<Visit> open = db.getVisitAccess().getAll("departure_date is null", null, "arrival_date");
        for (Visit visit : open) {
            // The device is at this place now, so open visits here get their duration updated to
            // now and open visits elsewhere are closed at now.
            if (visit.getPlaceId().equals(place.getId())) {
                visit.updateDuration(now);
            } else {
                visit.setDepartureDate(new Date(now));
            }
            TableSelectionBuilder selection = new TableSelectionBuilder();
            selection.and("place_id", "=", visit.getPlaceId());
            selection.and("arrival_date", "=", visit.getArrivalDate().getTime());
            db.getVisitAccess().update(visit, null, selection);
        }
        // A new visit starts only when none was open here, so repeated reports from one place
        // extend a single visit.
        for (Visit visit : open) {
            if (visit.getPlaceId().equals(place.getId())) {
                return;
            }
        }
        db.getVisitAccess().add(new Visit(place.getId(), new Date(now)));
    }
}
