package com.ibm.mce.sdk.util.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts objects of one type to and from JSON.
 */
public interface JsonTemplate<T> {

    /**
     * Both directions may throw JSONException when a value cannot be read or written.
     */
    T fromJSON(JSONObject json) throws JSONException;

    JSONObject toJSON(T object) throws JSONException;
}
