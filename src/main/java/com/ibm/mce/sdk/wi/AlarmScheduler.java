/*
 * Stores the alarm listener registry as one JSON object in a private app file. The top-level keys
 * are listener class names. Each value is that listener's extras encoded as a JSON string, or an
 * empty string when there are none. Each read-modify-write of the file runs inside a static lock,
 * so concurrent persist and remove calls across instances in one process see each other's changes.
 * getListners decodes the file into nested maps for ensureAlive. clear and removeListenerList
 * delete the file without cancelling anything in AlarmManager.
 */
package com.ibm.mce.sdk.wi;

import android.content.Context;
import android.util.Log;

import com.ibm.mce.sdk.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmScheduler extends AbstractAlarmScheduler {
    private static final String TAG = "AlarmScheduler";

    /**
     * Name of the file stored in private storage that lists the currently
     * running alarm listeners.
     */
    private static String RUNNING_ALARM_LIST_FILE_NAME = "runningAlarmList";

    /**
     * Static, so it serialises access across every AlarmScheduler instance in the process, not
     * just one object.
     */
    private static final Object lock = new Object();

    /** @exclude */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /**
     * Kept here because the base class holds its context privately.
     */
    private final Context context;

    public AlarmScheduler(Context context) {
        super(context, TAG);
        this.context = context;
    }

    /**
     * Clears all alarms from persistent storage. Does not unschedule the alarms
     * from the alarm manager.
     */
    public static void clear(Context context) {
        try {
            context.deleteFile(RUNNING_ALARM_LIST_FILE_NAME);
        } catch (Exception e) {
            Logger.e(TAG, "---- Error clearing listener list ----", e);
        }
    }

    /**
     * Returns an empty object when the file does not exist yet and null on any other read or parse
     * failure. Callers treat null as "skip the write". Each byte read becomes one char, so the
     * text is decoded as one byte per character.
     */
    private JSONObject readListenerList() {
        JSONObject currentListeners = null;

        try {
            FileInputStream fIn = context
                .openFileInput(RUNNING_ALARM_LIST_FILE_NAME);

            StringBuffer sb = new StringBuffer("");
            int ch;
            while ((ch = fIn.read()) != -1) {
                sb.append((char) ch);
            }
            currentListeners = new JSONObject(sb.toString());

            fIn.close();
        } catch (FileNotFoundException e) {
            currentListeners = new JSONObject();
            Logger.w(TAG, "---- Listeners list file does not exist yet. ----" + e);
        } catch (Exception e) {
            Logger.e(TAG, "---- Error while reading listeners list. ----");
        }

        Logger.d(TAG, "Listeners list: " + currentListeners);

        return currentListeners;
    }

    /**
     * openFileOutput in MODE_PRIVATE truncates the file, so each call replaces the whole registry
     * with the given object.
     */
    private void writeListenerList(JSONObject listeners) {
        try {
            FileOutputStream fOut = context.openFileOutput(
                RUNNING_ALARM_LIST_FILE_NAME, Context.MODE_PRIVATE);
            fOut.write(listeners.toString().getBytes());
            fOut.flush();
            fOut.close();

            Logger.d(TAG, "Wrote listeners list: " + listeners);
        } catch (Exception e) {
            Logger.e(TAG, "---- Error writing listener list ----", e);
        }
    }

    /**
     * Reads all alarm tasks stored in persistent storage.
     * 
     * @return An instance of Map<String, Map<String, String>>. The outer map's
     *         key is alarm listner class name and the inner map is the key and
     *         value of the alarm extra.
     */
    @Override
    protected Map<String, Map<String, String>> getListners() {
        synchronized (lock) {
            Map<String, Map<String, String>> retVal = null;
            JSONObject allPersistedListeners = readListenerList();

            if (allPersistedListeners != null) {
                retVal = new HashMap<String, Map<String, String>>();
                Iterator<String> listnerNames = allPersistedListeners.keys();

                while (listnerNames.hasNext()) {
                    String listnerName = listnerNames.next();
                    JSONObject listenerExtra;
                    Map<String, String> listenerExtraMap = null;

                    try {
                        String listenerExtraJSON = allPersistedListeners
                            .getString(listnerName);

                        // An empty string is the marker persistListener writes for a listener
                        // scheduled without extras.
                        if (listenerExtraJSON != null
                            && listenerExtraJSON.length() != 0) {
                            listenerExtra = new JSONObject(listenerExtraJSON);

                            // An empty object such as "{}" also leaves the map null.
                            if (listenerExtra.length() > 0) {
                                listenerExtraMap = new HashMap<String, String>();
                                Iterator<String> extraKeys = listenerExtra
                                    .keys();

                                while (extraKeys.hasNext()) {
                                    String extraKey = extraKeys.next();
                                    listenerExtraMap.put(extraKey,
                                        listenerExtra.getString(extraKey));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Logger.e("TAG",
                            "Error while retrieving listeners list.", e);
                    }

                    // The name is added even after a JSON error, so the listener is still
                    // re-armed, only without its extras.
                    retVal.put(listnerName, listenerExtraMap);
                }
            }

            return retVal;
        }
    }

    /**
     * Writes the listener name and its alarm extra to persistent storage.
     */
    @Override
    protected void persistListener(String listenerName,
        Map<String, String> alarmExtra) {
        synchronized (lock) {
            JSONObject alarmExtraJSON = null;
            if (alarmExtra != null) {
                alarmExtraJSON = new JSONObject(alarmExtra);
            }

            JSONObject currentListeners = readListenerList();
            if (currentListeners != null) {
                try {
                    currentListeners.put(listenerName,
                        alarmExtraJSON != null ? alarmExtraJSON.toString() : "");
                    writeListenerList(currentListeners);
                } catch (JSONException e) {
                    Log.e(
                        TAG,
                        "Error occurred while persisting alarm. Alarm Name: " + listenerName
                            + " ,Alarm extra: " + alarmExtra, e);
                }
            } else {
                Log.e(TAG,
                    "Error occurred while persisting alarm. Couldn't read alarm listener list");
            }
        }
    }

    /**
     * Removes the alarm listener task from persistent storage.
     */
    @Override
    protected void removeListener(String listenerName) {
        // Removing a name that is not present still rewrites the file with the same content.
        synchronized (lock) {
            JSONObject currentListeners = readListenerList();
            if (currentListeners != null) {
                currentListeners.remove(listenerName);
                writeListenerList(currentListeners);
            }
        }
    }

    /**
     * Returns deleteFile's result, which is false when there was no file to delete.
     */
    public boolean removeListenerList() {
        return context.deleteFile(RUNNING_ALARM_LIST_FILE_NAME);
    }
}
