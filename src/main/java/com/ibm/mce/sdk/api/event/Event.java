/*
 * Immutable holder for an event's fields, each set once in the constructor; MceSdk builds session
 * events with it and passes null for the attribution and mailing id.
 */
package com.ibm.mce.sdk.api.event;

import com.ibm.mce.sdk.api.attribute.Attribute;

import java.util.Date;
import java.util.List;

/**
 * An event reported to the MCE server: type, name, time, attributes and the campaign it belongs to.
 */
public class Event {

    private final String type;
    private final String name;
    private final Date timestamp;
    /**
     * The wildcard lets callers pass a list of any Attribute subtype, for example a
     * List<NumberAttribute>.
     */
    private final List<? extends Attribute> attributes;
    private final String attribution;
    private final String mailingId;

    public Event(String type, String name, Date timestamp, List<? extends Attribute> attributes,
                 String attribution, String mailingId) {
        this.type = type;
        this.name = name;
        this.timestamp = timestamp;
        this.attributes = attributes;
        this.attribution = attribution;
        this.mailingId = mailingId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * The cast returns the stored list object itself, typed as List<Attribute>, not a copy.
     */
    @SuppressWarnings("unchecked")
    public List<Attribute> getAttributes() {
        return (List<Attribute>) attributes;
    }

    public String getAttribution() {
        return attribution;
    }

    public String getMailingId() {
        return mailingId;
    }

    @Override
    public String toString() {
        return "Event{type=" + type + ", name=" + name + ", timestamp=" + timestamp + ", attributes="
                + attributes + ", attribution=" + attribution + ", mailingId=" + mailingId + "}";
    }
}
