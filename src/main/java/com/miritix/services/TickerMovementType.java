/*
 * Gives the three ticker movement directions the fixed codes 0, 1 and 2. fromString, used by
 * Jackson, tries a case-insensitive name first and then a numeric code, and toString prints the
 * code.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum TickerMovementType {
    Constant(0), Upwards(1), Downwards(2);
    private final int _value;

    private TickerMovementType(Integer value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    public static TickerMovementType fromInt(int value) {
        for (TickerMovementType at : values()) {
            if (value == at.value()) {
                return at;
            }
        }

        throw new IllegalArgumentException();
    }

    @JsonCreator
    public static TickerMovementType fromString(String value) {
        for (TickerMovementType at : values()) {
            if (at.name().equalsIgnoreCase(value)) {
                return at;
            }
        }
        // "DOWNWARDS" already matched by name above, while "2" reaches this point and returns
        // Downwards. An unknown code such as "5" is caught here and ends in the throw below.
        try {
            return fromInt(Integer.parseInt(value));
        } catch (Exception e) {
        }
        throw new IllegalArgumentException();
    }

    public String toString() {
        return "" + _value;
    }
}
