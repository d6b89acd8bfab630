/*
 * Sends events to the server either one at a time or in stored batches. The batch path stores each
 * event's JSON text as a row of a SQLite events table. sendQueuedEvents later reads every row in
 * id order, sends them in one request, and deletes those rows only after success. Both paths end
 * in send, which needs the user and channel ids, posts {"events": [...]} and broadcasts
 * SEND_EVENTS feedback on a 2xx reply. The database helper is created once per process and shared
 * by all callers.
 */
package com.ibm.mce.sdk.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationCallback;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.event.EventsClient;
import com.ibm.mce.sdk.api.event.QueuedEventsClient;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends events to the MCE server: one at once (sendEvent), or stored in the events table and
 * sent in a batch by EventsAlarmListener (addEvent).
 */
public class EventsManager {

    private static final String TAG = "EventsManager";
    private static final EventsUrl URL = new EventsUrl();
    /**
     * Created lazily under the class lock in getDatabase; it keeps the application context because
     * it lives in a static field.
     */
    private static EventsDatabase database;

    private static synchronized EventsDatabase getDatabase(Context context) {
        if (database == null) {
            database = new EventsDatabase(context.getApplicationContext());
        }
        return database;
    }

    /**
     * Stores the event for the next batch; with flush the stored events are sent now, on a new thread.
     */
    public static void addEvent(final Context context, Event event, boolean flush) {
        try {
            ContentValues values = new ContentValues();
            values.put("event", EventJson.toJSON(event).toString());
            getDatabase(context).getWritableDatabase().insert(EventsDatabase.TABLE, null, values);
            Logger.d(TAG, "Event stored: " + event);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store event " + event, e);
            return;
        }
        if (flush) {
            // The flush runs on its own thread so the caller is not held up by the network; the
            // synchronized sendQueuedEvents keeps it from overlapping another batch.
            new Thread() {
                @Override
                public void run() {
                    sendQueuedEvents(context);
                }
            }.start();
        }
    }

    /**
     * Sends a batch of one event directly, without touching the table; a JSON failure becomes a
     * failed result carrying the exception message.
     */
    public static OperationResult sendEvent(Context context, Event event) {
        try {
            JSONArray events = new JSONArray();
            events.put(EventJson.toJSON(event));
            return send(context, events);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to build event " + event, e);
            return new OperationResult(false, null, e.getMessage());
        }
    }

    /** Sends all stored events in one call and removes them when the server took them. */
    public static synchronized OperationResult sendQueuedEvents(Context context) {
        // Synchronized on the class, so two overlapping calls cannot both read the same rows and
        // send them twice before either deletes them.
        SQLiteDatabase db = getDatabase(context).getWritableDatabase();
        List<Long> ids = new ArrayList<Long>();
        JSONArray events = new JSONArray();
        // Ordering by the autoincrement id sends events in the order they were stored.
        Cursor cursor = db.query(EventsDatabase.TABLE, new String[]{"id", "event"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                try {
                    events.put(new JSONObject(cursor.getString(1)));
                } catch (JSONException e) {
                    Logger.e(TAG, "Dropping unreadable stored event", e);
                }
                // The id is kept even when the row could not be parsed, so an unreadable row is
                // deleted with the next successful batch. For example, rows 1, 2 and 3 with row 2
                // unreadable send two events and delete all three.
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        // An empty table succeeds without a network call; if every row was unreadable, an empty
        // events array is still sent.
        if (ids.isEmpty()) {
            return new OperationResult(true, null, null);
        }
        OperationResult result = send(context, events);
        if (result.isSuccess()) {
            // Only the rows read above are deleted, so events stored during the send stay for the
            // next batch; on failure, all rows stay.
            for (Long id : ids) {
                db.delete(EventsDatabase.TABLE, "id = ?", new String[]{String.valueOf(id)});
            }
        }
        return result;
    }

    private static OperationResult send(Context context, JSONArray events) {
        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        // Without both ids the URL cannot be built, so the call fails with "Not registered" and no
        // request is made.
        if (details.getChannelId() == null || details.getUserId() == null) {
            return new OperationResult(false, null, "Not registered");
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("events", events);
            HttpHelper.Response response = HttpHelper.postJson(URL.getEventsUrl(context, details), payload.toString());
            int code = response.getHttpResponseCode();
            // Only 200 to 299 count as success; for example, 304 fails as "HTTP 304".
            if (code < 200 || code > 299) {
                return new OperationResult(false, response, "HTTP " + code);
            }
            Bundle extras = new Bundle();
            extras.putString("com.ibm.mce.sdk.EVENTS", events.toString());
            DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SEND_EVENTS, extras, null);
            return new OperationResult(true, response, null);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to send events", e);
            return new OperationResult(false, null, e.toString());
        }
    }

    /** EventsClient that sends at once, on the caller's thread or a new one. */
    public static class EventsClientImpl implements EventsClient {

        private final boolean sendOnCallerThread;

        public EventsClientImpl(boolean sendOnCallerThread) {
            this.sendOnCallerThread = sendOnCallerThread;
        }

        @Override
        public void sendEvent(final Context context, final Event event, final OperationCallback<Event> callback) {
            Runnable send = new Runnable() {
                @Override
                public void run() {
                    OperationResult result = EventsManager.sendEvent(context, event);
                    // The callback, if one is given, runs on the same thread as the send: the
                    // caller's thread or the new one.
                    if (callback != null) {
                        if (result.isSuccess()) {
                            callback.onSuccess(event, result);
                        } else {
                            callback.onFailure(event, result);
                        }
                    }
                }
            };
            if (sendOnCallerThread) {
                send.run();
            } else {
                new Thread(send).start();
            }
        }
    }

    /** QueuedEventsClient that stores the event for the next batch. */
    public static class QueuedEventsClientImpl implements QueuedEventsClient {

        @Override
        public void sendEvent(Context context, Event event) {
            // Stored without flush, so it waits for the next scheduled batch.
            addEvent(context, event, false);
        }
    }

    static class EventsUrl extends MceServerUrl {
        String getEventsUrl(Context context, RegistrationDetails details) {
            return buildURL(getBaseUrl(), "3.0", "apps", MceSdk.getRegistrationClient().getAppKey(context), "users",
                    details.getUserId(), "channels", details.getChannelId(), "events");
        }
    }

    private static class EventsDatabase extends SQLiteOpenHelper {

        static final String TABLE = "events";

        EventsDatabase(Context context) {
            // Version 1 of mceEvents.db; raising the version runs onUpgrade, which drops the table
            // and every stored event.
            super(context, "mceEvents.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists " + TABLE + " (id integer primary key autoincrement, event text not null)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
