/*
 * Holds a notification action as a type, a name and a string payload map, and exposes them through
 * the Action interface.
 */
package com.ibm.mce.sdk.notification;

import com.ibm.mce.sdk.api.notification.Action;

import java.util.Map;
import java.util.Set;

public class ActionImpl implements Action {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    protected String type;
    protected String name;
    protected Map<String, String> payload;

    /**
     * No argument is checked, so the payload must be non-null before getPayloadKeys or
     * getPayloadValue is called.
     */
    public ActionImpl(String type, String name, Map<String, String> payload) {
        this.type = type;
        this.name = name;
        this.payload = payload;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<String> getPayloadKeys() {
        // Returns the map's key set view, which reflects later changes to the stored payload.
        return payload.keySet();
    }

    @Override
    public String getPayloadValue(String key) {
        // Returns null for a key that is not in the payload.
        return payload.get(key);
    }

    @Override
    public String getType() {
        return type;
    }

}
