/*
 * Lists how often a user may enter a competition, and converts each constant to and from its
 * mixed-case wire string through namesMap.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Map;
import java.util.TreeMap;

public enum CompetitionEntryType {
	NOTSET, ASOFTENASTHEYLIKE, ONCEADAY, ONCEAWEEK, ONCEAMONTH, ONLYONCEFORTHISCOMPETITION;

	/**
	 * The case-insensitive ordering makes forValue("onceaday") and forValue("OnceADay") both
	 * return ONCEADAY; a string that is not a key returns null.
	 */
	private static Map<String, CompetitionEntryType> namesMap = new TreeMap<String, CompetitionEntryType>(String.CASE_INSENSITIVE_ORDER);
	
	static {
		namesMap.put("NotSet", NOTSET);
		namesMap.put("AsOftenAsTheyLike", ASOFTENASTHEYLIKE);
		namesMap.put("OnceADay", ONCEADAY);
		namesMap.put("OnceAWeek", ONCEAWEEK);
		namesMap.put("OnceAMonth", ONCEAMONTH);
		namesMap.put("OnlyOnceForThisCompetition", ONLYONCEFORTHISCOMPETITION);
    }

    @JsonCreator
    public static CompetitionEntryType forValue(String value) {
        return namesMap.get(value);
    }

    /**
     * Scans namesMap for the entry whose value is this constant, so ONCEAWEEK is written out as
     * "OnceAWeek".
     */
    @JsonValue
    public String toValue() {
        for (Map.Entry<String, CompetitionEntryType> entry : namesMap.entrySet()) {
            if (entry.getValue() == this)
                return entry.getKey();
        }
        return null;
    }
}
