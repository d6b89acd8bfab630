/*
 * Sends location trigger events such as enter, exit and dwell to the server, retrying through a
 * queue when sending fails. sendLocationEvent builds the Event on a background thread and sends
 * it. On a failed result or an exception, it stores the event's fields as strings with
 * LocationEventsQueueManger, and the QueueAlarmListener machinery later calls onQueueTrigger to
 * rebuild and resend the event. Successful sends are broadcast as SEND_EVENTS feedback. Retry
 * timing comes from GeofenceUbBackOff and scheduleAlarms.
 */
package com.ibm.mce.sdk.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.events.EventJson;
import com.ibm.mce.sdk.events.EventsManager;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.QueueAlarmListener;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Service for sending triggered location events to the server. 
 * 
 *
 */
public class LocationEventsIntentService extends QueueAlarmListener {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2016, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    private static final String TAG = "@Location.@IntentService.@Events";

    public static final String LOCATION_DWELL_EVENT_NAME = "dwell";

    public static final String LOCATION_ENTER_EVENT_NAME = "enter";

    public static final String LOCATION_EXIT_EVENT_NAME = "exit";

    /**
     * Used both as the event's attribute name and as a key in the queued retry data.
     */
    public static final String LOCATION_ID_KEY = "locationId";

    public static final String LOCATION_TYPE_KEY = "locationType";

    private static final String NAME_KEY = "name";

    /**
     * Queued data holds the timestamp as a decimal string of epoch milliseconds, which
     * onQueueTrigger parses back.
     */
    private static final String TIMESTAMP_KEY = "timestamp"; 
    
    public static final String CUSTOM_LOCATION_EVENT_TYPE = "custom";
    
    public static final String GEOFENCE_EVENT_TYPE = "geofence";
    
    public static final String IBEACON_EVENT_TYPE = "ibeacon";

    public LocationEventsIntentService() {
        super(LocationEventsIntentService.class.getName());

    }

    /**
     * Broadcasts send event event to local listeners.
     * @param context The application context.

     * @param event The sent location event.
     */
    public static void broadcastLocationEvent(Context context, Event event) {
        try {
            Bundle extras = new Bundle();
    
            // The event is wrapped in a one-element array, so listeners receive the same JSON
            // array form as for several events.
            extras.putString("com.ibm.mce.sdk.EVENTS", EventJson.toJSONArray(new Event[] { event }).toString());
            DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SEND_EVENTS, extras, null);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to broadcast send location event event", e);
        }


    }

    /**
     * The event carries only the location id attribute. The caller supplies the timestamp, so a
     * retried event keeps the time of the original trigger.
     */
    private static Event generateLocationEvent(String locationType, String locationId, String name, long timestamp) {
        StringAttribute lidAttribute = new StringAttribute(LOCATION_ID_KEY,locationId);
        List<Attribute> attributes = new LinkedList<Attribute>();
        attributes.add(lidAttribute);
        return new Event(locationType, name, new Date(timestamp), attributes, null, null);
    }

    public static void sendLocationEvent(final Context context, final String locationType, final String locationId, final String name) {
        // Sending runs on a new thread, so the caller is not blocked by the network request.
        new Thread() {
            public void run() {
            super.run();
            Logger.v(TAG, "task added with location id: " + locationId + " (" + name + ")");    
                // Captured once and reused in the queued data, so a later retry reports this time
                // rather than the retry time.
                long timestamp = System.currentTimeMillis();
                Event event = generateLocationEvent(locationType, locationId, name, timestamp);
                try {
                    OperationResult result = EventsManager.sendEvent(context, event);
                    if (result.isSuccess()) {
                        Logger.d(TAG,name + " event for location " + locationId + " was sent successfully");
                        broadcastLocationEvent(context, event);   
                    } else { // event send failed
                         // backup item and queue for retry
                        Logger.d(TAG, name + " event for location " + locationId + " send failed. Error is: " + result.getError() + ". Initiating backoff plan...");
                        // All four fields are stored as strings under the keys onQueueTrigger
                        // reads back.
                        Map<String,String> data = new HashMap<String, String>();
                        data.put(LOCATION_TYPE_KEY, locationType);
                        data.put(LOCATION_ID_KEY, locationId);
                        data.put(NAME_KEY, name);
                        data.put(TIMESTAMP_KEY, String.valueOf(timestamp));
                        QueueManger queueManager = new LocationEventsQueueManger(context);
                        queueManager.add(new LocationEventsIntentService(), data);
                    }
                } catch (Throwable t) {
                    // An exception while sending is treated like a failed result and queues the
                    // same data.
                    Logger.d(TAG,name + " event for location " + locationId + " send failed. Error is: " + t + ". Initiating backoff plan...");
                    Map<String,String> data = new HashMap<String, String>();
                    data.put(LOCATION_TYPE_KEY, locationType);
                    data.put(LOCATION_ID_KEY, locationId);
                    data.put(NAME_KEY, name);
                    data.put(TIMESTAMP_KEY, String.valueOf(timestamp));
                    QueueManger queueManager = new LocationEventsQueueManger(context);
                    queueManager.add(new LocationEventsIntentService(), data);
                }
            }
        }.start();
    }

    @Override
    protected BackOff getBackoff(Context context) {
        return new GeofenceUbBackOff(context);
    }

    @Override
    public Class getJobClass(Context context) {
        return LocationEventsJob.class;
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return new LocationEventsQueueManger(context);
    }

    @Override
    public QueuedOperationResult onQueueTrigger(Context context, Map<String,String> data) {
        boolean success = true;        
        Logger.v(TAG, "onQueueTrigger was called");
        if (data != null) {
            String id  = data.get(LOCATION_ID_KEY);
            String type = data.get(LOCATION_TYPE_KEY);
            String name = data.get(NAME_KEY);
            long timestamp =  Long.parseLong(data.get(TIMESTAMP_KEY));
            Logger.v(TAG, "queue trigger: name = " + name + " , id = " + id + ", timstamp = " + timestamp);
            Event e = generateLocationEvent(type, id, name, timestamp);      
            try {
                OperationResult result = EventsManager.sendEvent(context, e);
                success = result.isSuccess();
                if (success) {
                    broadcastLocationEvent(context, e);
                } else  {
                    // When the events interval exceeds the current backoff delay, the failed
                    // result is returned so the queue retries the item after its backoff.
                    // Otherwise the event goes to EventsManager.addEvent and success is returned,
                    // handing the resend to the events manager. For example, an interval value of
                    // 600000 against a 60000 ms backoff takes the queue path.
                    if (SdkPreferences.getEventsInterval(context) > new GeofenceUbBackOff(context).getBackoffInMs()) {
                        return new QueuedOperationResult(result.isSuccess(), result.getHttpResponse());
                    } else {
                        EventsManager.addEvent(context, e, false); 
                        return new QueuedOperationResult(true);
                    }
                }

            } catch (Exception ex) {
                // Any exception here becomes a plain failure result at the end of the method.
                success = false;
                Logger.e(TAG, "Failed to send location event", ex);
            }
        } else {
            // Missing data is reported as success, since success keeps its initial true.
            Logger.d(TAG, "wakeful trigger: extra = null");
        }
        return new QueueAlarmListener.QueuedOperationResult(success);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean wakeup) {

        long interval = wakeup ? 0 : getSchedulingInterval(context);

        // a wakeup call sends the pending data immediately, otherwise it is sent after "interval" ms
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pendingIntent);
        Logger.v(TAG, "scheduled with interval " + interval);
    }


    /**
     * The retry schedule in minutes is three one-minute steps, then 2, 5, 10 and 20 minutes.
     */
    private class GeofenceUbBackOff extends BackOff{
        GeofenceUbBackOff(Context context){
            super(context);
        }

        @Override
        public long[] getBackOffTimeInMin() {
            return   new long[] { 1L, 1L, 1L, 2L, 5L, 10L, 20L };
        }
        @Override
        public String getClassName(){return "GeofenceUbBackOff";}
    }



}
