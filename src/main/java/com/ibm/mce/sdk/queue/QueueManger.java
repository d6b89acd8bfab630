package com.ibm.mce.sdk.queue;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.alarm.AlarmHelper;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmScheduler;
import com.ibm.mce.sdk.wi.QueueAlarmListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An abstract class for the Queue Manager object that manage Queue's operation Providing services to
 * add,remove and process tasks waiting in the queue.
 *
 * @hide
 */
public abstract class QueueManger {

    /**
     * Copyright.
     */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Holdings\n5725E28, 5725S01, " +
            "5725I03\n" +
            "\u05b2©" +
            " Copyright Acme Holdings 2015, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Acme Holdings.\n\n";

    /**
     * Log tag.
     */
    private static final String TAG = "QueueManger";

    /**
     * Last clear date/time preferences key.
     */
    private static final String LAST_CLEAR_TIME_KEY = "QUEUE_LAST_CLEAR_TIME";

    /**
     * Time key
     */
    public static final String TIME_KEY = "QUEUE_TIME_KEY";

    /** Synchronization lock used for synchronized blocks. */
    private final static Object lock = new Object();

    /**
     * A context.
     */
    private Context context;

    /**
     * Persistent store of pending tasks; the head (lowest id) is the task whose alarm is currently
     * scheduled.
     */
    private TasksQueue tasksQueue;

    public QueueManger(Context context, TasksQueue tasksQueue) {
        this.context = context;
        this.tasksQueue = tasksQueue;
    }

    /**
     * * Adds a task to the queue.
     *
     * @param listenerName the listener's name
     * @param extra header paramaters (might be null).
     */
    private void addToQueue(String listenerName, JSONObject extra) {
        // Stays null when there are no headers, so the stored extra column is null rather than the
        // string "null".
        String extraStr = null;
        if(extra != null){
            extraStr = extra.toString();
        }
        tasksQueue.offer(listenerName, extraStr);
    }

    /**
     * Disables the SDK.
     */
    private void disableSDK() {
        AlarmHelper.disableSdkAlarms(context);
    }

    /**
     * Creates an instance of the listener class with the given name.
     *
     * @param listenerName the listener's class name
     * @return the listener instance, or null if it could not be created
     */
    private static QueueAlarmListener getListener(String listenerName) {
        // NoClassDefFoundError is caught separately because it is an Error, not a
        // ReflectiveOperationException, and can be raised while linking the listener class.
        try {
            if (listenerName == null) {
                Logger.e(TAG, "listenerName is null");
                return null;
            }
            // Default message for InstantiationException, which leaves it unchanged; the other two
            // branches replace it with a specific one.
            String message = "Could not create instance of listener";
            ReflectiveOperationException error;

            try {
                // Requires a public no-argument constructor; the name stored in the queue must be
                // a fully qualified class name.
                return (QueueAlarmListener) Class.forName(listenerName).newInstance();
            } catch (ClassNotFoundException e) {
                error = e;
                message = "Listener class not found";
            } catch (IllegalAccessException e) {
                error = e;
                message = "Listener is not public or lacks public constructor";
            } catch (InstantiationException e) {
                error = e;
            }
            Logger.e(TAG, message, error);
            return null;
        }
        catch (NoClassDefFoundError ex) {
            return null;
        }
    }

    /**
     * Checks if a task is expired.
     *
     * @param task task to check
     *
     * @return true if task is expired, false otherwise
     */
    private boolean isExpired(Task task) {
        // A task without a readable time counts as time 0, so it is treated as expired once any
        // clear time above 0 has been set.
        long taskTime = 0;
        String extra = task.getExtra();
        if(extra != null) {
            try {
                JSONObject json = new JSONObject(extra);
                // A TIME_KEY value that is not numeric throws NumberFormatException, which is not
                // caught here and reaches the caller's Throwable handler.
                taskTime = Long.parseLong(json.optString(TIME_KEY, "0"));
            } catch(JSONException e) {
                taskTime = 0;
            }
        }

        Logger.d(TAG, "Task time for task " + task + ": " + taskTime + " (" + Iso8601.toPrintableString(new Date(taskTime)) + ")");
        // Defaults to -1 when no clear has been recorded, so no task time of 0 or more is expired.
        long clearTime = Preferences.getLong(context, LAST_CLEAR_TIME_KEY, -1l);
        Logger.d(TAG, "Task clear time " + clearTime + " (" + Iso8601.toPrintableString(new Date(clearTime)) + ")");
        // Tasks added strictly before the last clear time are expired; a task added in the same
        // millisecond is kept.
        if(taskTime < clearTime) {
            Logger.d(TAG, "Task " + task + " is expired");
            return true;
        }
        return false;
    }

    /**
     * Removes a task from the head of the queue.
     *
     * @param listener the listener linked to the task
     */
    private void removeFromQueue(QueueAlarmListener listener) {
        // With a null listener the head is left in the queue, so an unloadable task stays at the
        // head.
        if(listener != null) {
            listener.cancelBackOff(context);
            // Back off and the pending alarm are cancelled before the head row is deleted, so no
            // retry fires for a removed task.
            new AlarmScheduler(context).cancel(context, listener);
            tasksQueue.remove();
        }
    }

    /**
     * Sets the last clear date/time.
     *
     * @param context context to use for accessing preferences
     * @param time clear time
     */
    public static void setLastClearTime(Context context, long time) {
        Logger.d(TAG, "Setting last queue clear time to " + time);
        Preferences.setLong(context, LAST_CLEAR_TIME_KEY, time);
    }

    /**
     * Starts an Alarm.
     *
     * @param listener the task related alarm listener.
     * @param initialTask passed to the scheduler as the last schedule argument.
     * @param header optional additional headers.
     * @param incrementBackOff if <code>true</code> the back off is increased, otherwise it is cancelled.
     */
    private void startAlarm(QueueAlarmListener listener, boolean initialTask, Map<String, String> header,
            boolean incrementBackOff) {
        Logger.d(TAG, "Start alarm: " + listener + " " + initialTask + " " + incrementBackOff);
        if (incrementBackOff) {
            listener.increaseBackOff(context);
        } else {
            listener.cancelBackOff(context);

        }
        // The boolean after the listener is always true here; only initialTask differs between a
        // first run and a retry.
        new AlarmScheduler(context).schedule(listener, true, header, initialTask);
    }

    /**
     * Executes the specified task.
     *
     * @param listener the alarm listener.
     * @param header optional additional headers.
     */
    public void add(QueueAlarmListener listener, Map<String, String> header) {
        try {
            // One static lock is shared by every QueueManger subclass, so all queues serialize
            // add, success and failed against each other.
            synchronized (lock) {
                // A caller's map is modified in place: TIME_KEY is added to it.
                if (header == null) {
                    header = new HashMap<String, String>();
                }

                final long time = System.currentTimeMillis();
                Logger.d(TAG, "Setting task time for listener " + listener.getClass().getName() + " to " + time + " (" + Iso8601.toPrintableString(new Date(time)) + ")");
                // The stored time is later compared with the last clear time to decide expiry; for
                // example a task added at 1000 is expired after setLastClearTime(context, 1500).
                header.put(TIME_KEY, "" + time);
                JSONObject extra = new JSONObject(header);

                // Only the add that finds the queue empty starts an alarm; later tasks wait until
                // success() moves the queue forward.
                if (!isQueueEmpty()) {
                    // if the queue is not empty means we have other tasks are waiting
                    // lets add this task to the queue
                    Logger.d(TAG, "____ (Add) Queue is not empty, just add task for Listener:" + listener.getClass().getName() + " to the Queue ----");

                    addToQueue(listener.getClass().getName(), extra);

                } else {
                    // if the queue is empty means that this task will be executed immediately
                    Logger.d(TAG, "____ (Add) Queue is empty for Listener: " + listener.getClass().getName() + ", Start alarm ____");

                    addToQueue(listener.getClass().getName(), extra);
                    startAlarm(listener, true, header, false);
                }
            }
        } catch (Throwable t) {
            disableSDK();

        }
    }

    /**
     * Clears the task queue.
     */
    public void clearQueue() {
        // Back off and any alarm already scheduled for the head are left untouched.
        tasksQueue.removeAll();
    }

    /** Create Map of key: value (String , String) from Json String
     * @param jsonMap JSON object string
     * @return map of the JSON object's keys and string values
     * @throws JSONException if the string is not a valid JSON object
     */
    Map<String,String> convertStringExtratoMapExtra(String jsonMap) throws JSONException {
        JSONObject json = new JSONObject(jsonMap);
        Map<String,String> mapRet = new HashMap<String,String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()){
            String key = keys.next();
            // getString turns non-string values into their string form, so the time stored as a
            // string comes back unchanged.
            String value = json.getString(key);
            mapRet.put(key,value);
        }
        return mapRet;
    }

    /**
     * Handles task failure. Schedules a re-transmission after an interval.
     */
    public void failed() {
        try {
            synchronized (lock) {
                // Result unused; the call only logs the current queue count.
                isQueueEmpty();
                Task task = tasksQueue.peek();
                if(task == null) {
                    // just cruising!
                } else {
                    // An expired head is not retried; it is removed as on success and the next task started.
                    if(isExpired(task)) {
                        success();
                    } else {
                        QueueAlarmListener listener = getListener(task.getTask());
                        if(listener != null) {
                            // add back same task to the queue (failed)
                            Map<String, String> map = null;
                            String extra = task.getExtra();
                            if(extra != null) {
                                try {
                                    map = convertStringExtratoMapExtra(extra);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            Logger.d(TAG, "[TASKQUEUE] Failed " + task);
                            // Not an initial run, and back off is increased, so each consecutive
                            // failure waits longer before retrying.
                            startAlarm(listener, false, map, true);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            disableSDK();
        }
    }

    /**
     * opend method to determine if Queue is empty.
     *
     * @return true if queue is empty, false otherwise
     */
    public boolean isQueueEmpty() {
        // Counts rows through the content provider on every call; a null cursor counts as empty.
        int queueCount = tasksQueue.elementCount();
        Logger.i(TAG, "[TASKQUEUE] Queue count for " + getClass().getName() + " is: " + queueCount + " ----");
        // Any count below 1 is empty, which also covers a provider that reports a count of 0.
        return queueCount < 1;
    }

    /**
     * Handles task success. Removes the task from the head of the queue and starts the next scheduled alarm.
     */
    public void success() {
        try {
            synchronized (lock) {
                Task task = tasksQueue.peek();
                if(task == null) {
                    // just cruising!
                } else {
                    String listenerName = task.getTask();
                    // Expired head tasks are removed on success like any other, and the next task
                    // is started.
                    if(isExpired(task)) {
                        Logger.d(TAG, "[TASKQUEUE] Expired " + task);
                    }
                    Logger.d(TAG, "[TASKQUEUE] Completed Successfully " + task);

                    // Removes the head; the queue must still hold the task that was peeked
                    // above for the right row to be deleted.
                    removeFromQueue(getListener(listenerName));

                    // start next job in the queue
                    if(!isQueueEmpty()) {
                        Task nextTask = tasksQueue.peek();
                        if(nextTask != null) {
                            listenerName = nextTask.getTask();
                            QueueAlarmListener listener = getListener(listenerName);
                            if(listener != null) {
                                Map<String, String> map = null;
                                String extra = nextTask.getExtra();
                                if(extra != null) {
                                    try {
                                        map = convertStringExtratoMapExtra(extra);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The next task runs as an initial task with back off reset,
                                // independent of earlier failures.
                                startAlarm(listener, true, map, false);
                                Logger.d(TAG, "---- (Success) Queue is not start alarm for Listener: " + nextTask.getTask() + " ----");
                            }
                        }
                    } else {
                        Logger.d(TAG, "---- (Success) Queue is empty. ----");
                    }
                }
            }
        } catch (Throwable t) {
            disableSDK();
        }
    }
}
