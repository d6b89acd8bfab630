package com.ibm.mce.sdk.queue;

import android.content.Context;

/**
 * A tasks queue kept in one table of MceTasksProvider.
 */
public class ProviderTasksQueue extends TasksQueueImpl {

    public ProviderTasksQueue(Context context, String tableName) {
        // The table name serves both as the URI's last segment and as the queue's name.
        super(context, MceTasksProvider.getUri(context, tableName), tableName);
    }
}
