/*
 * Declares the cognitive-location database with its three tables and hands out one typed access
 * object per table through a single shared helper. getInstance creates that helper lazily, once
 * per process, bound to the application context so no caller's shorter-lived context is kept;
 * callers then read and write each table through the matching access getter.
 */
package com.ibm.mce.sdk.location.cognitive;

import android.content.Context;

import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DatabaseHelper;

/**
 * The custom locations, the device's places and its visits to them.
 */
@Database(name = "mce.cognitive", tables = {CustomLocation.class, Place.class, Visit.class})
public class CognitiveLocationDatabaseHelper extends DatabaseHelper {

    private static CognitiveLocationDatabaseHelper instance;

    private CognitiveLocationDatabaseHelper(Context context) {
        super(context, CognitiveLocationDatabaseHelper.class);
    }

    // Synchronized so that concurrent first calls build only one helper.
    public static synchronized CognitiveLocationDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CognitiveLocationDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public CustomLocationAccess getCustomLocationAccess() {
        return (CustomLocationAccess) getClassAccess(CustomLocationAccess.class);
    }

    public PlaceAccess getPlaceAccess() {
        return (PlaceAccess) getClassAccess(PlaceAccess.class);
    }

    public VisitAccess getVisitAccess() {
        return (VisitAccess) getClassAccess(VisitAccess.class);
    }

    public static class CustomLocationAccess extends DatabaseHelper.ClassAccess<CustomLocation> {
        public CustomLocationAccess(DatabaseHelper helper, Database.TableTemplate table) {
            super(helper, table);
        }
    }

    public static class PlaceAccess extends DatabaseHelper.ClassAccess<Place> {
        public PlaceAccess(DatabaseHelper helper, Database.TableTemplate table) {
            super(helper, table);
        }

        /**
         * A null id short-circuits to null instead of reaching getInstance.
         */
        public Place getPlaceById(String id) {
            return id == null ? null : getInstance(id);
        }
    }

    public static class VisitAccess extends DatabaseHelper.ClassAccess<Visit> {
        public VisitAccess(DatabaseHelper helper, Database.TableTemplate table) {
            super(helper, table);
        }
    }
}
