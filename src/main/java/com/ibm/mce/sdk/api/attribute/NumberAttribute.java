/*
 * An attribute holding any Number, reported with the type name "number".
 */
package com.ibm.mce.sdk.api.attribute;

public class NumberAttribute extends Attribute<Number> {

    public NumberAttribute(String key, Number value) {
        super(key, value);
    }

    @Override
    public String getType() {
        return "number";
    }
}
