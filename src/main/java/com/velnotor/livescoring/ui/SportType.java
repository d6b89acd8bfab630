/*
 * Lists the supported sports, each with a numeric code and a display string, and converts numbers
 * or text back to a constant.
 */
package com.velnotor.livescoring.ui;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Used to represent a sport type
 */

public enum SportType {
	All(-1,"All Sports"),
    Rugby(0,"Rugby"),
    Cricket(1,"Cricket"),
	Football(2,"Soccer");

    private final int numericValue;
    private final String value;

	SportType(int numericValue, String value){
        this.numericValue = numericValue;
        this.value = value;
	}

    public String value() {
        return value;
    }

    public int numericValue() {
        return numericValue;
    }

	/**
	 * Matches on the numeric code, not the ordinal: -1 gives All and 2 gives Football. Any other
	 * value throws IllegalArgumentException.
	 */
	public static SportType fromInt(int intvalue) {
        for (SportType e : values()) {
            if (intvalue == e.numericValue()) {
                return e;
            }
        }
        throw new IllegalArgumentException();
	}

    @JsonCreator
    public static SportType fromString(String key) {
        for (SportType e : values()) {
            if (e.name().equalsIgnoreCase(key)) {
                return e;
            }
        }
        try {
            return fromInt(Integer.parseInt(key));
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString() {
        return ""+value;
    }
}
