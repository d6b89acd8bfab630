/*
 * Defines the SQLite table that holds queued location events. Each row has an autoincrement id, a
 * required task string and an optional extra string. The table is created when missing, and on any
 * schema upgrade it is dropped and rebuilt empty.
 */
package com.ibm.mce.sdk.location;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ibm.mce.sdk.queue.TasksTable;

/**
 * Table class for location events queue
 */
public class LocationEventsTasksTable implements TasksTable {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /**
     * table name
     */
    public static final String TABLE_NAME = "LocationEventsQueue";

    /**
     * database create statement
     */
    private static final String DATABASE_CREATE =
            "create table if not exists " + TABLE_NAME + " (idcol integer primary key autoincrement , task text not null, extra text );";

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // With "if not exists", running this on a database that already has the table changes
        // nothing.
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * upgrate db
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
        Log.w("Log", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // This runs whatever the old and new versions are, so every pending location event is lost
        // on upgrade; onCreate then recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
