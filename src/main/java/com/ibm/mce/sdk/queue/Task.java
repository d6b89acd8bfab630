package com.ibm.mce.sdk.queue;

import android.database.Cursor;

/**
 * One queued task: the listener class to run and its extra (JSON).
 */
public class Task {

    private final int id;
    private final String task;
    private final String extra;

    public Task(int id, String task, String extra) {
        this.id = id;
        this.task = task;
        this.extra = extra;
    }

    /** The first row of a cursor over (idcol, task, extra), or null when it has none. */
    public static Task getTaskFromCursor(Cursor cursor) {
        // Columns are read by position, so the cursor must project idcol, task and extra in that
        // order. Only the first row is read.
        if (cursor.moveToFirst()) {
            return new Task(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getTask() {
        return task;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "Task{" + id + ", " + task + ", " + extra + "}";
    }
}
