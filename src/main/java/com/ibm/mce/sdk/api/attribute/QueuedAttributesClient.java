package com.ibm.mce.sdk.api.attribute;

import android.content.Context;

import org.json.JSONException;

import java.util.List;

/**
 * Sends attribute changes through the SDK's attributes queue, retried until the server takes them.
 */
public interface QueuedAttributesClient {

    /**
     * Every method declares JSONException, so callers must handle a JSON failure while the change
     * is being queued.
     */
    void deleteChannelAttributes(Context context, List<String> keys) throws JSONException;

    void deleteUserAttributes(Context context, List<String> keys) throws JSONException;

    void setUserAttributes(Context context, List<Attribute> attributes) throws JSONException;

    void updateChannelAttributes(Context context, List<Attribute> attributes) throws JSONException;

    void updateUserAttributes(Context context, List<Attribute> attributes) throws JSONException;
}
