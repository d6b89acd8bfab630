package com.ibm.mce.sdk.api.event;

import android.content.Context;

/**
 * Adds an event to the SDK's events queue, sent with the next events batch.
 */
public interface QueuedEventsClient {

    /**
     * No callback: the event is only queued, and its outcome isn't reported to the caller.
     */
    void sendEvent(Context context, Event event);
}
