package com.ibm.mce.sdk.api.attribute;

import java.util.List;

/**
 * An attributes update or delete that the SDK sent, as reported to the app's broadcast receiver.
 */
public interface AttributesOperation {

    enum Type {
        updateAttributes, deleteAttributes
    }

    /**
     * Tells channel operations from user ones, matching the two kinds of QueuedAttributesClient
     * methods.
     */
    boolean isChannel();

    List<String> getAttributeKeys();

    List<Attribute> getAttributes();

    Type getType();
}
