package com.ibm.mce.sdk.api.notification;

import java.util.Set;

/**
 * A notification action from the push payload: its type, label and payload values.
 */
public interface Action {

    String getName();

    Set<String> getPayloadKeys();

    /**
     * Values are looked up by the keys from getPayloadKeys.
     */
    String getPayloadValue(String key);

    String getType();
}
