package com.ibm.mce.sdk.location;

import android.content.Context;

import com.ibm.mce.sdk.queue.ProviderTasksQueue;
import com.ibm.mce.sdk.queue.QueueManger;

/**
 * The queue of location events whose send failed, retried with back off.
 */
public class LocationEventsQueueManger extends QueueManger {

    public LocationEventsQueueManger(Context context) {
        // Queued tasks live in the table named LocationEventsTasksTable.TABLE_NAME.
        super(context, new ProviderTasksQueue(context, LocationEventsTasksTable.TABLE_NAME));
    }
}
