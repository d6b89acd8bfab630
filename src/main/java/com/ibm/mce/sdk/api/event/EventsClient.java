package com.ibm.mce.sdk.api.event;

import android.content.Context;

import com.ibm.mce.sdk.api.OperationCallback;

/**
 * Sends an event to the server now and reports the outcome.
 */
public interface EventsClient {

    /**
     * The callback is typed on Event, so it gets back the event that was sent.
     */
    void sendEvent(Context context, Event event, OperationCallback<Event> callback);
}
