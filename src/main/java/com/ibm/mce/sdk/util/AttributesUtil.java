/*
 * Turns a list of SDK attributes into a JSON array by delegating to AttributeJson, and any
 * JSONException passes to the caller.
 */
package com.ibm.mce.sdk.util;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.attributes.AttributeJson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

public class AttributesUtil {

    public static JSONArray createJSONAttributesArray(List<Attribute> attributes) throws JSONException {
        return AttributeJson.toJSONArray(attributes);
    }
}
