/*
 * Names the input kinds a competition question can have, from personal detail fields to free text,
 * choice controls and an image. It maps each kind to and from its mixed-case wire string.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Map;
import java.util.TreeMap;

public enum CompetitionQuestionType {
	FIRSTNAME, LASTNAME, EMAILADDRESS, HOMETELEPHONENUMBER, WORKTELEPHONENUMBER, MOBILENUMBER, IDNUMBER, POSTALADDRESS, FREETEXT, RADIOBUTTONS, DROPDOWNLIST, CHECKBOX, IMAGE;
	
	/**
	 * Each key differs from its constant's name only in letter case, for example "IDNumber" for
	 * IDNUMBER, so the case-insensitive ordering lets any casing match.
	 */
	private static Map<String, CompetitionQuestionType> namesMap = new TreeMap<String, CompetitionQuestionType>(String.CASE_INSENSITIVE_ORDER);
	
	static {
		namesMap.put("FirstName", FIRSTNAME);
		namesMap.put("LastName", LASTNAME);
		namesMap.put("EmailAddress", EMAILADDRESS);
		namesMap.put("HomeTelephoneNumber", HOMETELEPHONENUMBER);
		namesMap.put("WorkTelephoneNumber", WORKTELEPHONENUMBER);
		namesMap.put("MobileNumber", MOBILENUMBER);
		namesMap.put("IDNumber", IDNUMBER);
		namesMap.put("PostalAddress", POSTALADDRESS);
		namesMap.put("FreeText", FREETEXT);
		namesMap.put("RadioButtons", RADIOBUTTONS);
		namesMap.put("DropDownList", DROPDOWNLIST);
		namesMap.put("CheckBox", CHECKBOX);
		namesMap.put("Image", IMAGE);
    }

    /**
     * Returns null for a string that matches no key, for example "Radio Buttons" with a space.
     */
    @JsonCreator
    public static CompetitionQuestionType forValue(String value) {
        return namesMap.get(value);
    }

    /**
     * Linear scan over the 13 entries; each constant was put into the map exactly once, so a match
     * is always found.
     */
    @JsonValue
    public String toValue() {
        for (Map.Entry<String, CompetitionQuestionType> entry : namesMap.entrySet()) {
            if (entry.getValue() == this)
                return entry.getKey();
        }
        return null;
    }
}
