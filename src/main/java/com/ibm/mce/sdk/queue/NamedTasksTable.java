/*
 * Creates a queue table named by its constructor argument, and on any upgrade drops and recreates
 * it, discarding queued tasks.
 */
package com.ibm.mce.sdk.queue;

import android.database.sqlite.SQLiteDatabase;

/**
 * A tasks queue table with the standard columns (idcol, task, extra).
 */
public class NamedTasksTable implements TasksTable {

    private final String tableName;

    public NamedTasksTable(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets repeated creation run without error, and autoincrement keeps ids
        // rising for oldest-first order.
        db.execSQL("create table if not exists " + tableName
                + " (idcol integer primary key autoincrement , task text not null, extra text );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
