/*
 * An attribute holding text, reported with the type name "string".
 */
package com.ibm.mce.sdk.api.attribute;

public class StringAttribute extends Attribute<String> {

    public StringAttribute(String key, String value) {
        super(key, value);
    }

    @Override
    public String getType() {
        return "string";
    }
}
