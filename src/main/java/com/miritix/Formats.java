/*
 * Turns numbers, dates, phone numbers and names into display strings through static helpers that
 * share a few static formatters. The static block sets numberDisplayFormat once, and every number,
 * square-metre and currency helper goes through that same formatter, so a change to it shows up
 * everywhere. Date helpers use Android's DateFormat and DateUtils or SimpleDateFormat objects held
 * in static fields, and serverTime builds its formatter on first use. Many helpers return a
 * placeholder such as "", "-" or "--" for null input instead of throwing.
 */
package com.miritix;

import android.annotation.SuppressLint;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import app.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Formats {

    /**
     * Gives the time relative to now, such as "5 minutes ago", counting down to whole seconds;
     * future dates read as "in ...".
     */
    public static String relativeTime(Date date) {
        return (String) DateUtils.getRelativeTimeSpanString(date.getTime(), Calendar.getInstance().getTimeInMillis(), DateUtils.SECOND_IN_MILLIS);
    }

    private static String currencySymbol = "R";
    /**
     * Allows up to two decimal places and groups digits in threes, so 1234567.891 becomes "1 234
     * 567.89" and 1500 becomes "1 500" with no decimal point.
     */
    public static DecimalFormat numberDisplayFormat = new DecimalFormat("###,###,###,###,###,###.##");
    private static String shortDateFormat = "MMM dd, yyyy";

    /**
     * The trailing space is part of every squareMeter result.
     */
    public static String m2 = "m\u00B2 ";

    static {
        // Only the grouping and decimal separators are replaced; the other symbols still come from
        // the default locale.
        DecimalFormatSymbols decimalFormatSymbols = numberDisplayFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(' ');
        decimalFormatSymbols.setDecimalSeparator('.');
        numberDisplayFormat.setDecimalFormatSymbols(decimalFormatSymbols);
    }

    /**
     * 120.5 gives "120.5m² " and null gives "--m² ".
     */
    public static String squareMeter(Double d) {
        if (d == null) {
            return "--" + m2;
        }
        return numberDisplay(d) + m2;
    }

    /**
     * Uses PhoneNumberUtils first and groups digits by hand only when that call returns the input
     * unchanged.
     */
    public static String tel(String contact) {
        if (StringUtils.isEmpty(contact)) {
            return "";
        }
        try {
            String num = contact;
            String formatNumber = PhoneNumberUtils.formatNumber(contact);
            // formatting had no effect: group the digits manually as 3-3-4
            if (formatNumber.equals(contact)) {
                // If the trimmed contact is empty, charAt throws and the catch below returns the
                // input.
                boolean isReal = contact.trim().charAt(0) == '+';
                // Non-digits are removed and the plus is put back, so it counts toward the length
                // checks below.
                num = formatNumber.replaceAll("\\D", "");
                if (isReal) {
                    num = "+" + num;
                }
                // A nine-digit number gets a leading zero: "821234567" becomes "0821234567" and
                // then "082 123 4567"; any other length except ten returns the input as given.
                if (num.length() == 9) {
                    num = "0" + num;
                }
                if (num.length() != 10) {
                    return contact;
                }
                num = num.substring(0, 3) + " " + num.substring(3, 6) + " " + num.substring(6, 10);
                return num;
            }
            return formatNumber;
        } catch (Throwable e) {
            e.printStackTrace();
            return contact;
        }
    }

    /**
     * The boxed overloads return "" for null, and the primitive ones format straight away.
     */
    public static String numberDisplay(Long l) {
        if (l == null) {
            return "";
        }
        return numberDisplayFormat.format(l);
    }

    public static String numberDisplay(long l) {
        return numberDisplayFormat.format(l);
    }

    public static String numberDisplay(Integer l) {
        if (l == null) {
            return "";
        }
        return numberDisplayFormat.format(l);
    }

    public static String numberDisplay(int l) {
        return numberDisplayFormat.format(l);
    }

    public static String numberDisplay(double l) {
        return numberDisplayFormat.format(l);
    }

    public static String numberDisplay(Double l) {
        if (l == null) {
            return "";
        }
        return numberDisplayFormat.format(l);
    }


    /**
     * Writes an abbreviated month, a two-digit day and a four-digit year in the device locale;
     * null or a formatting error gives "".
     */
    public static String shortDate(final Date date) {
        try {
            if (date == null) {
                return "";
            }
            return (String) DateFormat.format(shortDateFormat, date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 1234.5 gives "R 1 234.5", and the null overload below gives "R --".
     */
    public static String currencyDisplay(double l) {
        return currencySymbol + " " + numberDisplayFormat.format(l);
    }

    public static String currencyDisplay(Double l) {
        if (l == null) {
            return currencySymbol + " --";
        }
        return currencySymbol + " " + numberDisplayFormat.format(l);
    }
 
    /**
     * Created on the first serverTime call and then reused; it prints 24-hour local time, and any
     * formatting failure returns null.
     */
    static SimpleDateFormat serverTime;

    public static String serverTime(long time) {
        Date d = new Date();
        d.setTime(time);
        try {
            if (serverTime == null) {
                serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            return serverTime.format(d);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prints 24-hour hours and minutes; time() returns "-" for null.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static String time(Date d) {
        if (d == null) {
            return "-";
        }
        return timeFormat.format(d);
    }

    /**
     * "d" prints the day without a leading zero; a failure returns "-".
     */
    public static SimpleDateFormat dayOfMonth = new SimpleDateFormat("d");

    public static String dayOfMonth(Date d) {
        try {
            return dayOfMonth.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    /**
     * "E" prints the abbreviated weekday name in the default locale.
     */
    public static SimpleDateFormat dayOfWeekShort = new SimpleDateFormat("E");

    public static String dayOfWeekShort(Date d) {
        try {
            return dayOfWeekShort.format(d);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Truncates to whole minutes: 5,400,000 ms gives "1h 30m", exactly two hours gives "2h " with
     * a trailing space, and spans under a minute or negative spans give "". A null date throws,
     * which the catch turns into "".
     */
    public static String hourMinuteTimeSpan(Date date, Date date1) {
        try {
            long l = date.getTime();
            long l1 = date1.getTime();
            long timeSpan = l1 - l;
            String h = "";
            long hours = timeSpan / (1000 * 60 * 60);
            if (hours > 0) {
                h += hours + "h ";
            }
            long minutes = (timeSpan % (1000 * 60 * 60)) / (1000 * 60);
            if (minutes > 0) {
                h += minutes + "m";
            }
            return h;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lowercases everything, then uppercases the first letter after the start, whitespace, a dot
     * or an apostrophe: "o'NEIL mr.smith" becomes "O'Neil Mr.Smith" and "3rd" becomes "3Rd". Null
     * input throws.
     */
    public static String capitalizeString(String str) {
        char[] chars = str.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i] == '.' || chars[i] == '\'') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(chars);
    }

}
