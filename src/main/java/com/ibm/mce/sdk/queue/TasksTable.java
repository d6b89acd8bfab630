package com.ibm.mce.sdk.queue;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and upgrades one tasks queue table in the SDK's queues database.
 */
public interface TasksTable {

    /**
     * onCreate builds the table in a new database; onUpgrade carries an existing one from
     * oldVersion to newVersion.
     */
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
