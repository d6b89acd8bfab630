/*
 * Keeps synced geofences and iBeacons in one SQLite table through a single application-wide
 * helper. Each row is stored with a precomputed latitude/longitude box, so nearby locations can be
 * found with plain range comparisons. Adds replace any row with the same id. Queries return a
 * LocationCursor sorted by id and already on its first row, and its getLocation rebuilds an
 * IBeacon or MceGeofence from the type column.
 */
package com.ibm.mce.sdk.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ibm.mce.sdk.beacons.IBeacon;

import java.util.Set;

/**
 * The synced geofences and iBeacons with their bounding boxes, for searches around the device.
 */
public class LocationsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mceLocations.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "locations";
    /**
     * Order matters: LocationCursor.getLocation reads by position, 0 for id through 8 for minor;
     * the box columns are left out because only search selections use them.
     */
    private static final String[] COLUMNS = {"id", "type", "latitude", "longitude", "radius", "dwellTime", "uuid",
            "major", "minor"};
    private static final String TYPE_GEOFENCE = "geofence";
    private static final String TYPE_IBEACON = "ibeacon";

    /**
     * Created lazily under the class lock and built on the application context.
     */
    private static LocationsDatabaseHelper instance;

    private LocationsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized LocationsDatabaseHelper geGeofencesDatabaseHelper(Context context) {
        if (instance == null) {
            instance = new LocationsDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id TEXT PRIMARY KEY, type TEXT NOT NULL, "
                + "latitude REAL, longitude REAL, radius INTEGER, dwellTime INTEGER, uuid TEXT, major INTEGER, "
                + "minor INTEGER, minLatitude REAL, maxLatitude REAL, minLongitude REAL, maxLongitude REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and its rows and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Columns shared by both types; uuid, major and minor are not set here, so geofence rows keep
     * them null.
     */
    private ContentValues values(MceLocation location, String type, LocationUtil.LocationBounds bounds) {
        ContentValues values = new ContentValues();
        values.put("id", location.getId());
        values.put("type", type);
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("radius", location.getRadius());
        values.put("dwellTime", location.getDwellTime());
        values.put("minLatitude", bounds.getMinLatitude());
        values.put("maxLatitude", bounds.getMaxLatitude());
        values.put("minLongitude", bounds.getMinLongitude());
        values.put("maxLongitude", bounds.getMaxLongitude());
        return values;
    }

    public void addGeofence(MceGeofence geofence, LocationUtil.LocationBounds bounds) {
        // CONFLICT_REPLACE makes adding an existing id replace that row instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(geofence, TYPE_GEOFENCE, bounds),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addIBeacon(IBeacon beacon, LocationUtil.LocationBounds bounds) {
        ContentValues values = values(beacon, TYPE_IBEACON, bounds);
        values.put("uuid", beacon.getProximityUUID());
        values.put("major", beacon.getMajor());
        values.put("minor", beacon.getMinor());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteLocationById(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** Locations whose box overlaps the given box. */
    public LocationCursor findLocations(LocationUtil.LocationBounds bounds) {
        // Two boxes overlap when, on both axes, each one's min is at most the other's max, so the
        // stored min is compared with the search max and the stored max with the search min.
        // Example: a stored latitude range 10..11 and a search range 10.5..12 overlap, since 10 <=
        // 12 and 11 >= 10.5.
        return query("minLatitude <= ? AND maxLatitude >= ? AND minLongitude <= ? AND maxLongitude >= ?",
                new String[]{String.valueOf(bounds.getMaxLatitude()), String.valueOf(bounds.getMinLatitude()),
                        String.valueOf(bounds.getMaxLongitude()), String.valueOf(bounds.getMinLongitude())});
    }

    public LocationCursor getAllLocations() {
        return query(null, null);
    }

    public LocationCursor getLocation(String id) {
        return query("id = ?", new String[]{id});
    }

    public LocationCursor getLocations(Set<String> ids) {
        StringBuilder selection = new StringBuilder("id IN (");
        // One placeholder per id, for example three ids give id IN (?, ?, ?), with the ids bound
        // in the set's iteration order.
        for (int i = 0; i < ids.size(); i++) {
            selection.append(i == 0 ? "?" : ", ?");
        }
        selection.append(")");
        return query(selection.toString(), ids.toArray(new String[ids.size()]));
    }

    private LocationCursor query(String selection, String[] args) {
        // Every query selects COLUMNS in that order and sorts by id.
        return new LocationCursor(getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "id"));
    }

    /**
     * Search results, positioned on the first location.
     */
    public static class LocationCursor extends CursorWrapper {

        LocationCursor(Cursor cursor) {
            super(cursor);
            // Moving to the first row lets getLocation be called at once; on an empty result the
            // cursor ends up past the end, so its count must be checked first.
            cursor.moveToFirst();
        }

        public MceLocation getLocation() {
            String id = getString(0);
            String type = getString(1);
            float latitude = getFloat(2);
            float longitude = getFloat(3);
            int radius = getInt(4);
            int dwellTime = getInt(5);
            // Any type other than ibeacon is read as a geofence; only geofences use the radius
            // column, and a beacon is built from the uuid, major and minor columns.
            if (TYPE_IBEACON.equals(type)) {
                return new IBeacon(id, getString(6), getInt(7), getInt(8), latitude, longitude, dwellTime);
            }
            return new MceGeofence(id, latitude, longitude, radius, dwellTime);
        }
    }
}
