package com.ibm.mce.sdk.api.attribute;

/**
 * A named user or channel attribute sent to the MCE server.
 */
public abstract class Attribute<T> {

    /**
     * Fixed at construction; subclasses only supply getType, which toString uses as the prefix.
     */
    private final String key;
    private final T value;

    protected Attribute(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    /** The attribute's type as the server names it: "string", "number", ... */
    public abstract String getType();

    @Override
    public String toString() {
        // A number attribute sessionLength of 95 prints as number:sessionLength=95.
        return getType() + ":" + key + "=" + value;
    }
}
