/*
 * Converts events to and from the server's JSON, with the timestamp as ISO 8601 text and
 * attributes through AttributeJson; arrays convert entry by entry in order.
 */
package com.ibm.mce.sdk.events;

import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.attributes.AttributeJson;
import com.ibm.mce.sdk.util.Iso8601;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * Events as the MCE server reads them.
 */
public class EventJson {

    public static JSONObject toJSON(Event event) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", event.getType());
        json.put("name", event.getName());
        json.put("timestamp", Iso8601.toString(event.getTimestamp()));
        // Null attributes, attribution and mailing id are left out of the object rather than
        // written as null.
        if (event.getAttributes() != null) {
            json.put("attributes", AttributeJson.toJSONArray(event.getAttributes()));
        }
        if (event.getAttribution() != null) {
            json.put("attribution", event.getAttribution());
        }
        if (event.getMailingId() != null) {
            json.put("mailingId", event.getMailingId());
        }
        return json;
    }

    public static Event fromJSON(JSONObject json) throws JSONException, ParseException {
        JSONArray attributes = json.optJSONArray("attributes");
        // Type, name and timestamp are required, and an unreadable timestamp throws
        // ParseException. Absent attributes stay null rather than becoming an empty list, and
        // absent attribution or mailing id become null.
        return new Event(json.getString("type"), json.getString("name"), Iso8601.toDate(json.getString("timestamp")),
                attributes != null ? AttributeJson.fromJSONArray(attributes) : null,
                json.optString("attribution", null), json.optString("mailingId", null));
    }

    public static JSONArray toJSONArray(Event[] events) throws JSONException {
        JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(toJSON(event));
        }
        return array;
    }

    public static List<Event> fromJSONArray(JSONArray array) throws JSONException, ParseException {
        List<Event> events = new LinkedList<Event>();
        // One bad entry stops the whole conversion with its exception.
        for (int i = 0; i < array.length(); i++) {
            events.add(fromJSON(array.getJSONObject(i)));
        }
        return events;
    }
}
