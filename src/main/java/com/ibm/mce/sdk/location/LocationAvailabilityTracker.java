/*
 * Records in Preferences whether location services are available. It adds an application event
 * only when that value changes or is reported for the first time, and attaches the reason when one
 * is given.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.events.EventsManager;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Reports an event when the device's location services become available or unavailable.
 */
enum LocationAvailabilityTracker {
    INSTANCE;

    private static final String KEY = "locationServicesAvailable";

    void updateAvailability(Context context, boolean available, String reason) {
        boolean known = Preferences.getBoolean(context, KEY + ".known", false);
        // The separate known flag tells a first report apart from a stored false, so the first
        // call always emits an event, even when available is false.
        if (known && Preferences.getBoolean(context, KEY, false) == available) {
            return;
        }
        // Both flags are written before the event is added, so a repeat of the same value is
        // ignored even if adding the event throws.
        Preferences.setBoolean(context, KEY + ".known", true);
        Preferences.setBoolean(context, KEY, available);
        List<Attribute> attributes = new LinkedList<Attribute>();
        if (reason != null) {
            attributes.add(new StringAttribute("reason", reason));
        }
        EventsManager.addEvent(context, new Event("application",
                available ? "locationServicesEnabled" : "locationServicesDisabled", new Date(), attributes, null, null),
                false);
    }
}
