/*
 * Compares one place statistic with a threshold. matches accepts symbolic or word operators, and
 * fromJSON and toJSON convert to and from the stored JSON, where the attribute goes under "name".
 */
package com.ibm.mce.sdk.location.cognitive;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition of a custom location on what the device learned about a place: the named
 * statistic ("visits" or "hours") compared with the threshold by the operation.
 */
public class CustomRule {

    /**
     * Carried through JSON only; matching ignores it.
     */
    private final String locationId;
    private final String attribute;
    private final double threshold;
    private final String operation;
    private final double delta;

    public CustomRule(String locationId, String attribute, double threshold, String operation, double delta) {
        this.locationId = locationId;
        this.attribute = attribute;
        this.threshold = threshold;
        this.operation = operation;
        this.delta = delta;
    }

    public String getAttribute() {
        return attribute;
    }

    boolean matches(double value) {
        // Operators are case-sensitive, and an unknown or null operation never matches.
        if (">".equals(operation) || "gt".equals(operation)) {
            return value > threshold;
        } else if (">=".equals(operation) || "gte".equals(operation)) {
            return value >= threshold;
        } else if ("<".equals(operation) || "lt".equals(operation)) {
            return value < threshold;
        } else if ("<=".equals(operation) || "lte".equals(operation)) {
            return value <= threshold;
        } else if ("=".equals(operation) || "==".equals(operation) || "eq".equals(operation)) {
            // Equality allows a tolerance: with threshold 5 and delta 0.5, values from 4.5 to 5.5
            // match, while the default delta of 0 demands an exact value.
            return Math.abs(value - threshold) <= delta;
        }
        return false;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("locationId", locationId);
        json.put("name", attribute);
        json.put("threshold", threshold);
        json.put("operation", operation);
        json.put("delta", delta);
        return json;
    }

    static CustomRule fromJSON(JSONObject json) throws JSONException {
        // name, threshold and operation are required; locationId defaults to an empty string and
        // delta to 0.
        return new CustomRule(json.optString("locationId"), json.getString("name"), json.getDouble("threshold"),
                json.getString("operation"), json.optDouble("delta", 0));
    }
}
