/*
 * Exposes several SQLite queue tables through one content provider, picking the table from the
 * URI's last path segment. All tables share one database file: the open helper creates or upgrades
 * each listed table in turn, and queries default to ordering by idcol, so rows come back in
 * insertion order.
 */
package com.ibm.mce.sdk.queue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ibm.mce.sdk.location.LocationEventsTasksTable;

/**
 * Serves the SDK's task queues (one table each) to TasksQueueImpl:
 * content://&lt;package&gt;.MCE_TASKS_PROVIDER/&lt;table&gt;.
 */
public class MceTasksProvider extends ContentProvider {

    public static final String REGISTRATION_QUEUE = "RegistrationQueue";
    public static final String ATTRIBUTES_QUEUE = "AttributesQueue";
    private static final String DATABASE_NAME = "mceTasksQueues.db";
    /**
     * Raising this runs onUpgrade on every table, and named tables drop their rows and are
     * recreated.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * A table added here is created only on a fresh database or a version upgrade, since onCreate
     * runs once per database.
     */
    private static final TasksTable[] TABLES = {
            new NamedTasksTable(REGISTRATION_QUEUE),
            new NamedTasksTable(ATTRIBUTES_QUEUE),
            new LocationEventsTasksTable()
    };

    private SQLiteOpenHelper helper;

    public static String getAuthority(Context context) {
        // Built from the package name, so each host app gets its own provider authority.
        return context.getPackageName() + ".MCE_TASKS_PROVIDER";
    }

    public static Uri getUri(Context context, String tableName) {
        return Uri.parse("content://" + getAuthority(context) + "/" + tableName);
    }

    @Override
    public boolean onCreate() {
        // The helper opens the database lazily, on the first query or write, not here.
        helper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (TasksTable table : TABLES) {
                    table.onCreate(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (TasksTable table : TABLES) {
                    table.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
        return true;
    }

    private static String getTable(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null,
                sortOrder != null ? sortOrder : "idcol");
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.mce.task";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(getTable(uri), null, values);
        // The new row's id is appended to the URI; a failed insert returns -1, which is appended
        // as well.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
    }
}
