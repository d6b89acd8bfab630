/*
 * Converts SDK attributes to and from the server's JSON objects, one at a time or as arrays. On
 * read, the type field decides whether a NumberAttribute or a StringAttribute is built.
 */
package com.ibm.mce.sdk.attributes;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.NumberAttribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Attributes as the MCE server reads them: {"key": .., "value": .., "type": "string"|"number"}.
 */
public class AttributeJson {

    /**
     * The constant names are the JSON field names, read through name(), so renaming a constant
     * renames the wire field.
     */
    public enum Key {
        key, value, type
    }

    public static JSONObject toJSON(Attribute attribute) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(Key.key.name(), attribute.getKey());
        json.put(Key.value.name(), attribute.getValue());
        json.put(Key.type.name(), attribute.getType());
        return json;
    }

    public static Attribute fromJSON(JSONObject json) throws JSONException {
        // The key is required, and a missing one throws JSONException.
        String key = json.getString(Key.key.name());
        // Only the exact type "number" gives a NumberAttribute; a missing type or any other type
        // falls through to a StringAttribute.
        if ("number".equals(json.optString(Key.type.name()))) {
            Object value = json.get(Key.value.name());
            // A value stored as text is parsed, so "3.5" becomes Double 3.5; non-numeric text
            // throws NumberFormatException, not JSONException.
            Number number = value instanceof Number ? (Number) value : Double.valueOf(String.valueOf(value));
            return new NumberAttribute(key, number);
        }
        // A missing value gives a null string value rather than an exception.
        return new StringAttribute(key, json.optString(Key.value.name(), null));
    }

    public static JSONArray toJSONArray(List<Attribute> attributes) throws JSONException {
        JSONArray array = new JSONArray();
        for (Attribute attribute : attributes) {
            array.put(toJSON(attribute));
        }
        return array;
    }

    public static List<Attribute> fromJSONArray(JSONArray array) throws JSONException {
        List<Attribute> attributes = new LinkedList<Attribute>();
        for (int i = 0; i < array.length(); i++) {
            // One entry that fails to parse stops the whole array with its exception.
            attributes.add(fromJSON(array.getJSONObject(i)));
        }
        return attributes;
    }
}
