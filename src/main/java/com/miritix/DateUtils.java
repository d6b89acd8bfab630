package com.miritix;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers.
 */
public class DateUtils {

    public static final long SECOND = 1000;
    /**
     * MINUTE = 60 000 ms, HOUR = 3 600 000 ms, DAY = 86 400 000 ms.
     */
    public static final long MINUTE = 60 * SECOND;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;

    public static long getDateTimeNowInMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Now plus the amount of the Calendar field (e.g. Calendar.MILLISECOND, 30000).
     */
    public static Date fromNow(int calendarField, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.add(calendarField, amount);
        return cal.getTime();
    }

    /**
     * True when the name (e.g. "Monday", any case) is today's weekday in the default locale.
     */
    public static boolean isCurrentDayOfWeek(String dayName) {
        if (dayName == null) {
            return false;
        }
        // The name is compared with the localized long name, so "Monday" matches only where the
        // default locale names days in English.
        String today = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        return dayName.trim().equalsIgnoreCase(today);
    }

    /**
     * "just now", "5 minutes ago", "3 hours ago", "2 days ago".
     */
    public static String toRelativeTimeString(Date date) {
        // A future date counts as 0 ms ago and gives "just now". A null date throws
        // NullPointerException.
        long diff = Math.max(0, System.currentTimeMillis() - date.getTime());
        if (diff < MINUTE) {
            return "just now";
        }
        if (diff < HOUR) {
            // Integer division floors the value, so 119 seconds gives "1 minute ago".
            return plural(diff / MINUTE, "minute");
        }
        if (diff < DAY) {
            return plural(diff / HOUR, "hour");
        }
        return plural(diff / DAY, "day");
    }

    private static String plural(long n, String unit) {
        // Only n == 1 drops the "s", e.g. "1 hour ago" but "2 hours ago".
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }
}
