/*
 * Converts dates between the server's text format and several English display formats. Server
 * strings are parsed with serverDateFormat and then rendered by one of the output formatters. Each
 * helper catches failures and falls back to the input or its toString instead of throwing. timeAgo
 * produces relative labels such as minutes ago, Today or Yesterday, and it can be replaced
 * entirely by assigning timeAgoImpl. All formatters are shared static instances, so a change to
 * one affects every caller.
 */
package com.miritix.cms;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateFormatting {

    private static final Logger log = LoggerFactory.getLogger(DateFormatting.class);

    /**
     * Twelve-hour server format with an AM/PM marker; every helper here that takes a string
     * expects input in this shape.
     */
    public static SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH);
    public static SimpleDateFormat dateTimeOutput = new SimpleDateFormat("dd MMM yyyy H:mm ", Locale.ENGLISH);
    public static SimpleDateFormat dateOutput = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    public static SimpleDateFormat articleDateFormat = new SimpleDateFormat("EEE d MMM, hh:mm a", Locale.ENGLISH);
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("d MMM ''yy", Locale.ENGLISH);

    /**
     * On any parse or format failure the original string is returned unchanged.
     */
    public static String displatDate(String date) {
        try {
            Date d = serverDateFormat.parse(date);
            return dateOutput.format(d);
        }
        catch (Exception ex) {
            log.warn("displatDate(String) Failed to format date: {}", date);
            log.warn(ex.getMessage());
            return date;
        }
    }

    /** Output a server formatted date*/
    public static String serverDate(Date date) {
        try {
            return serverDateFormat.format(date);
        }
        catch (Exception ex) {
            log.warn("failed to format server date: {} err: {}", date, ex.getMessage());
            // An empty string means the format failed, for example on a null date.
            return "";
        }
    }

    public static String displatDate(Date date) {
        try {
            return dateOutput.format(date);
        }
        catch (Exception ex) {
            log.warn("displatDate(Date) Failed to format date: {}", date);
            log.warn(ex.getMessage());
            return date.toString();
        }
    }

    public static String articleDate(Date date) {
        try {
            return articleDateFormat.format(date);
        }
        catch (Exception ex) {
            log.warn("displatDate(Date) Failed to format date: {}", date);
            log.warn(ex.getMessage());
            return date.toString();
        }
    }

    public static String timeAgo(Date dateEntered) {
        return timeAgo(dateEntered, articleDateFormat);
    }

    public static String timeAgo(String dateEntered, SimpleDateFormat formatterShort) {
        try {

            Date d = serverDateFormat.parse(dateEntered);
            return timeAgo(d, formatterShort);
        }
        catch (Exception ex) {
            return dateEntered;
        }
    }

    public static String timeAgo(String dateEntered) {
        try {

            Date d = serverDateFormat.parse(dateEntered);
            return timeAgo(d);
        }
        catch (Exception ex) {
            return dateEntered;
        }
    }

    public interface TimeAgoFormatter {
        String timeAgo(Date date, SimpleDateFormat formatterShort);
    }

    /**
     * When set, every timeAgo(Date, SimpleDateFormat) call is delegated to it and the built-in
     * logic below is skipped.
     */
    public static TimeAgoFormatter timeAgoImpl;

    /**
     * Format a time ago string from a date
     **/
    public static String timeAgo(Date dateEntered, SimpleDateFormat formatterShort) {

        if(timeAgoImpl != null)
        return timeAgoImpl.timeAgo(dateEntered, formatterShort);

        try {
            Calendar firstDate = Calendar.getInstance();
            Calendar secondDate = Calendar.getInstance();
            firstDate.setTime(dateEntered);

            long onesec = 1000;
            long oneMin = 60 * onesec;

            // Counts whole minutes elapsed, truncated toward zero: 59.9 seconds gives 0 and 61
            // seconds gives 1. A date in the future gives a negative value and skips both minute
            // checks.
            long diffInMin = (secondDate.getTime().getTime() - firstDate
                    .getTime().getTime()) / oneMin;

            // The diff argument has no effect because the pattern has no placeholder.
            if(diffInMin == 0)
                return String.format(Locale.ENGLISH, "seconds ago", diffInMin);


            // For example, an entry 45 minutes old yields 45 minutes ago; at 60 minutes or more
            // the code moves on to the calendar-day checks.
            if(diffInMin > 0 && diffInMin < 60)
                return String.format(Locale.ENGLISH, "%d minutes ago", diffInMin);

            // Days are compared only within the same calendar year, so an entry from the last day
            // of the previous year is not labelled Yesterday and is formatted with formatterShort
            // instead.
            if (secondDate.get(Calendar.YEAR) == firstDate.get(Calendar.YEAR)) {
                if (secondDate.get(Calendar.DAY_OF_YEAR) - firstDate.get(Calendar.DAY_OF_YEAR) == 0)
                    return "Today, " + timeFormat.format(firstDate.getTime());

                int diff = secondDate.get(Calendar.DAY_OF_YEAR) - firstDate.get(Calendar.DAY_OF_YEAR);
                if(diff == 1)
                    return "Yesterday, " + timeFormat.format(firstDate.getTime());
            }


            return formatterShort.format(firstDate.getTime());
        }
        catch (Exception ex) {
            log.warn("timeAgo Failed to format date: {}", dateEntered);
            log.warn(ex.getMessage());
            // If relative formatting throws, the plain date format is used instead.
            return displatDate(dateEntered);
        }
    }

    public static String formatDateStringToOldFormat(Date date) {

        return serverDateFormat.format(date);
    }

    /**
     * Instance version of the string overloads, whose parser and formatter can be swapped for each
     * use; a string that cannot be parsed is returned as given.
     */
    public static class TimeAgo {
        public SimpleDateFormat parser = serverDateFormat;
        public SimpleDateFormat formatter = articleDateFormat;

        public String format(String dateEntered) {
            try {
                return format(parser.parse(dateEntered));
            }
            catch (Exception ex) {
                return dateEntered;
            }
        }

        public String format(Date date) {
            return timeAgo(date, formatter);
        }
    }
}
