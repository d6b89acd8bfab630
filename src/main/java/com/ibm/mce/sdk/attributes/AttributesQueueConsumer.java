/*
 * Turns attribute set, update and delete requests into string-map tasks on the attributes provider
 * queue. Each task later runs through sendAttributes, reached either from this listener's
 * onQueueTrigger or from AttributesJob. sendAttributes checks registration, filters the payload
 * through StoredAttributeDatabase and sends it, using POST for set and PUT otherwise. It then
 * records the sent values and broadcasts feedback carrying the request id. Both trigger paths
 * build the same AttributesQueueManger and AttributesBackOff, so a task is queued and retried the
 * same way whichever path runs it.
 */
package com.ibm.mce.sdk.attributes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.queue.MceTasksProvider;
import com.ibm.mce.sdk.queue.ProviderTasksQueue;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.QueueAlarmListener;
import com.ibm.mce.sdk.wi.QueueJob;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends queued user and channel attribute updates and deletes to the MCE server, one task at a
 * time, retried with back off. Sent attributes are kept in StoredAttributeDatabase so unchanged
 * values are not sent again.
 */
public class AttributesQueueConsumer extends QueueAlarmListener {

    private static final String TAG = "AttributesQueueConsumer";
    /**
     * These keys name the entries of each queued task's string map; add writes them and
     * sendAttributes reads them back under the same names.
     */
    static final String OPERATION = "operation";
    static final String CHANNEL = "channel";
    static final String PAYLOAD = "payload";
    static final String REQUEST_ID = "requestId";
    /**
     * The operation names are also the last URL segment, and they choose the HTTP verb: only "set"
     * is posted.
     */
    static final String OPERATION_SET = "set";
    static final String OPERATION_UPDATE = "update";
    static final String OPERATION_DELETE = "delete";

    private static final AttributesUrl URL = new AttributesUrl();

    public AttributesQueueConsumer() {
        super(AttributesQueueConsumer.class.getName());
    }

    /**
     * Wraps the attributes as {"attributes": [...]}; update picks the "update" operation,
     * otherwise "set".
     */
    public static void addToQueue(Context context, List<Attribute> attributes, boolean channel, boolean update,
                                  String requestId) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("attributes", AttributeJson.toJSONArray(attributes));
        add(context, update ? OPERATION_UPDATE : OPERATION_SET, channel, payload, requestId);
    }

    /**
     * Queues a delete of the given keys as {"keys": [...]}; an empty list still queues a task with
     * an empty array.
     */
    public static void addToQueue(Context context, List<String> attributeKeys, boolean channel, String requestId)
            throws JSONException {
        JSONObject payload = new JSONObject();
        JSONArray keys = new JSONArray();
        for (String key : attributeKeys) {
            keys.put(key);
        }
        payload.put("keys", keys);
        add(context, OPERATION_DELETE, channel, payload, requestId);
    }

    /**
     * Everything becomes a string because the queue stores a string map: channel becomes "true" or
     * "false", and the payload becomes its JSON text. The request id is left out when null, so
     * data.get(REQUEST_ID) later yields null.
     */
    private static void add(Context context, String operation, boolean channel, JSONObject payload, String requestId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(OPERATION, operation);
        data.put(CHANNEL, String.valueOf(channel));
        data.put(PAYLOAD, payload.toString());
        if (requestId != null) {
            data.put(REQUEST_ID, requestId);
        }
        Logger.d(TAG, "Queueing attributes " + operation + ": " + payload);
        new AttributesQueueManger(context).add(new AttributesQueueConsumer(), data);
    }

    /**
     * Returns false when not registered, on a non-2xx status or on an IOException. Otherwise it
     * returns true, including when there is no operation, nothing left to send, or the body is not
     * the expected JSON.
     */
    static QueuedOperationResult sendAttributes(Context context, Map<String, String> data) {
        if (data == null || data.get(OPERATION) == null) {
            return new QueuedOperationResult(true);
        }
        String operation = data.get(OPERATION);
        // parseBoolean gives false for a missing channel entry, so such a task targets user-level
        // attributes.
        boolean channel = Boolean.parseBoolean(data.get(CHANNEL));
        String payload = data.get(PAYLOAD);
        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        // Both ids are needed to build the URL; without them the task is not sent on this run.
        if (details.getChannelId() == null || details.getUserId() == null) {
            Logger.d(TAG, "Not registered, attributes are kept");
            return new QueuedOperationResult(false);
        }
        // Delete payloads go through the keys filter, and set or update payloads through the
        // attributes filter. The filtered body, not the queued payload, is what is sent and then
        // stored.
        String body = OPERATION_DELETE.equals(operation)
                ? StoredAttributeDatabase.filterAttributesKeysData(context, payload)
                : StoredAttributeDatabase.filterAttributesData(context, payload);
        // A null body from the filter means nothing to send, and the task ends like a success.
        if (body == null) {
            Logger.d(TAG, "No attribute changes to send");
            return new QueuedOperationResult(true);
        }
        try {
            String url = URL.getAttributesUrl(context, details, channel, operation);
            // Set is a POST; update and delete are both PUTs, told apart by the URL's last
            // segment. For example, a channel delete goes to segments users, userId, channels,
            // channelId, attributes, delete.
            HttpHelper.Response response = OPERATION_SET.equals(operation)
                    ? HttpHelper.postJson(url, body)
                    : HttpHelper.putJson(url, body);
            int code = response.getHttpResponseCode();
            // Any status outside 200..299, such as 304 or 500, fails the task and returns the
            // response with it.
            if (code < 200 || code > 299) {
                return new QueuedOperationResult(false, response);
            }
            // Parsing the sent body again keeps the local store and the broadcast in step with
            // exactly what the server accepted.
            JSONObject json = new JSONObject(body);
            Bundle extras = new Bundle();
            extras.putBoolean("com.ibm.mce.sdk.CHANNEL", channel);
            // After a delete, its keys are removed from the stored copy; after a set or update,
            // the sent attributes are stored.
            if (OPERATION_DELETE.equals(operation)) {
                StoredAttributeDatabase.getHelper(context).deleteAttribute(json.getJSONArray("keys"));
                extras.putString("com.ibm.mce.sdk.OPERATION_TYPE", "deleteAttributes");
                extras.putString("com.ibm.mce.sdk.ATTRIBUTE_KEYS", json.getJSONArray("keys").toString());
            } else {
                StoredAttributeDatabase.getHelper(context).storeAttributes(json.getJSONArray("attributes"));
                extras.putString("com.ibm.mce.sdk.OPERATION_TYPE", "updateAttributes");
                extras.putString("com.ibm.mce.sdk.ATTRIBUTES", json.getJSONArray("attributes").toString());
            }
            // Feedback goes out only after the store is updated. It is tagged with the request id
            // given to addToQueue, or null if none was given.
            DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.ATTRIBUTES_OPERATION,
                    extras, data.get(REQUEST_ID));
            return new QueuedOperationResult(true, response);
        } catch (IOException e) {
            Logger.e(TAG, "Failed to send attributes", e);
        } catch (JSONException e) {
            Logger.e(TAG, "Bad attributes payload " + body, e);
            return new QueuedOperationResult(true);
        }
        return new QueuedOperationResult(false);
    }

    @Override
    public QueuedOperationResult onQueueTrigger(Context context, Map<String, String> data) {
        return sendAttributes(context, data);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent,
                               boolean immediate) {
        // One-shot alarm: immediate fires now, otherwise after the inherited scheduling interval;
        // later alarms need a new call.
        long interval = immediate ? 0 : getSchedulingInterval(context);
        // Elapsed-realtime wakeup alarms count from boot and can wake the device, so wall-clock
        // changes do not shift them.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pendingIntent);
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return new AttributesQueueManger(context);
    }

    @Override
    protected BackOff getBackoff(Context context) {
        return new AttributesBackOff(context);
    }

    @Override
    public Class getJobClass(Context context) {
        return AttributesJob.class;
    }

    /**
     * Binds the generic queue manager to the attributes queue of MceTasksProvider; every path that
     * touches attribute tasks builds one of these.
     */
    static class AttributesQueueManger extends QueueManger {
        AttributesQueueManger(Context context) {
            super(context, new ProviderTasksQueue(context, MceTasksProvider.ATTRIBUTES_QUEUE));
        }
    }

    static class AttributesBackOff extends BackOff {
        AttributesBackOff(Context context) {
            super(context);
        }

        @Override
        public long[] getBackOffTimeInMin() {
            // Eight back-off delays in minutes, rising from 1 to 60.
            return new long[]{1, 1, 2, 5, 10, 20, 30, 60};
        }

        @Override
        public String getClassName() {
            return "AttributesBackOff";
        }
    }

    /** Runs the attributes queue from MceJobService. */
    public static class AttributesJob extends QueueJob {

        @Override
        public QueueManger getQueueManger(Context context) {
            return new AttributesQueueManger(context);
        }

        @Override
        protected BackOff getBackoff(Context context) {
            return new AttributesBackOff(context);
        }

        /**
         * A new consumer is supplied as listener, matching the manager and back-off above, so job
         * runs behave like alarm runs.
         */
        @Override
        protected QueueAlarmListener getListener() {
            return new AttributesQueueConsumer();
        }

        @Override
        protected QueuedOperationResult onQueueTrigger(Context context, Map<String, String> data) {
            return sendAttributes(context, data);
        }
    }

    static class AttributesUrl extends MceServerUrl {
        /**
         * Builds the path from the base URL, "3.0", "apps", app key, "users" and user id, then
         * "channels" and channel id only for channel attributes, then "attributes" and the
         * operation. For example, a user-level update ends with attributes, update right after the
         * user id.
         */
        String getAttributesUrl(Context context, RegistrationDetails details, boolean channel, String operation) {
            String appKey = MceSdk.getRegistrationClient().getAppKey(context);
            if (channel) {
                return buildURL(getBaseUrl(), "3.0", "apps", appKey, "users", details.getUserId(), "channels",
                        details.getChannelId(), "attributes", operation);
            }
            return buildURL(getBaseUrl(), "3.0", "apps", appKey, "users", details.getUserId(), "attributes",
                    operation);
        }
    }
}
