/*
 * Formats dates as UTC ISO 8601 with milliseconds. Parses such strings with or without
 * milliseconds and with a Z, +hhmm or +hh:mm offset.
 */
package com.ibm.mce.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 dates as the MCE server sends and expects them (UTC, milliseconds).
 */
public class Iso8601 {

    /**
     * Builds a new instance per call, so no SimpleDateFormat, which is not thread-safe, is shared
     * between threads.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String toString(Date date) {
        if (date == null) {
            return null;
        }
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(date);
    }

    public static Date toDate(String iso) throws ParseException {
        if (iso == null) {
            return null;
        }
        String value = iso.trim();
        // Normalizes the zone for the Z pattern: "…07.123Z" becomes "…07.123+0000", and
        // "…07+02:00" drops its colon to give "…07+0200".
        if (value.endsWith("Z")) {
            value = value.substring(0, value.length() - 1) + "+0000";
        } else if (value.length() > 6 && value.charAt(value.length() - 3) == ':'
                && (value.charAt(value.length() - 6) == '+' || value.charAt(value.length() - 6) == '-')) {
            value = value.substring(0, value.length() - 3) + value.substring(value.length() - 2);
        }
        // A dot after the first character selects the pattern with milliseconds.
        if (value.indexOf('.') > 0) {
            return format("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(value);
        }
        return format("yyyy-MM-dd'T'HH:mm:ssZ").parse(value);
    }

    public static String toPrintableString(Date date) {
        if (date == null) {
            return "null";
        }
        // Uses the device's default time zone, unlike toString.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        return format.format(date);
    }
}
