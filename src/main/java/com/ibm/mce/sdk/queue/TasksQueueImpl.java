/*
 * Implements a task queue stored through a content provider at the given URI, where the row with
 * the lowest idcol is the head. offer inserts a row, peek reads the head, remove deletes it, and
 * poll does both in that order. elementCount counts rows and removeAll deletes every row. The
 * table name is used only in a subselect that finds the lowest idcol, so it must name the table
 * behind the URI. Several methods log the whole queue first, which costs an extra query of every
 * row.
 */
package com.ibm.mce.sdk.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ibm.mce.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

public abstract class TasksQueueImpl implements TasksQueue {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Holdings\n5725E28, 5725S01, 5725I03\n\u05b2© Copyright Acme Holdings 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Holdings.\n\n";

    private final String queueTableName;
    private final Uri queueUri;

    private Context context;

    private static final String TAG = "TasksQueue";

    public TasksQueueImpl(Context context, Uri uri, String tableName){
        this.context = context;
        this.queueUri = uri;
        this.queueTableName= tableName;
    }

    /**
     * Reads every row into Task objects for logging. Returns an empty list when the cursor is null
     * or has no rows, and closes the cursor in both cases.
     */
    private List<Task> getAllTasks(Context context){
        Cursor cursor = context.getContentResolver().query(queueUri,new String[]{"idcol","task","extra"},null,null,null);
        List<Task> list = new LinkedList<>();
        if((cursor != null) && ( cursor.getCount() >0)){
            while(cursor.moveToNext()) {
                Task task = new Task(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                list.add(task);
            }
        }
        if(cursor != null) {
            cursor.close();
        }

        return list;
    }

    @Override
    public int elementCount() {
        // A null cursor counts as zero rows, so callers then see the queue as empty.
        Cursor cursor = context.getContentResolver().query(queueUri,new String[]{"idcol"},null,null,null);
        if(cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    @Override
    public void offer(String task, String extra) {
        Logger.d(TAG, "Added for " + getClass().getName() + ": " + task + " [" + extra + "]");
        ContentValues values = new ContentValues();
        values.put("task", task);
        // A null extra is stored as a null column value.
        values.put("extra", extra);
        context.getContentResolver().insert(queueUri, values);

        Logger.d(TAG," After add tasks are " +getAllTasks(context));

    }

    @Override
    public Task peek() {
        Logger.d(TAG,"on task peek state is " +getAllTasks(context));

        // The subselect returns the lowest idcol, so at most one row, the head, matches.
        Cursor cursor = context.getContentResolver().query(queueUri, new String[]{"idcol", "task", "extra"}, " idcol = (select min(idcol) FROM " + queueTableName + ")", null, null);
        if(cursor != null) {
            Task ret = Task.getTaskFromCursor(cursor);
            Logger.d(TAG, "Loaded for " + getClass().getName() + ": " + ret);
            cursor.close();
            Logger.d(TAG, "task peek returned " + ret);
            return ret;
        } else {
            Logger.d(TAG, "task peek returned null");
            return null;
        }
    }

    @Override
    public Task poll() {
        // The head is read before the delete, so the returned task is the one that was removed.
        Task ret = peek();
        remove();
        Logger.d(TAG, "task poll returned "+ret);
        return ret;
    }

    @Override
    public void remove() {
        Logger.d(TAG, "on task remove state is "+ getAllTasks(context));

        // On an empty table the subselect yields null, so no row matches and nothing is deleted.
        context.getContentResolver().delete(queueUri, " idcol = (select min(idcol) FROM " + queueTableName + ")", null);
        Logger.d(TAG, "Remove head for " + getClass().getName());
    }

    @Override
    public void removeAll() {
        Logger.d(TAG, "on task remove all state is " + getAllTasks(context));

        // A null selection matches every row.
        context.getContentResolver().delete(queueUri, null, null);
        Logger.d(TAG, "Removed all tasks from " + queueUri);
    }
}
