/*
 * Date helpers for the live-scoring screens. getDayStateForDate labels a fixture date either as
 * today or as a day, month and year string. The form of that string depends on the stored service
 * language; for languages other than eng, month names come from string resources.
 * compareDateToCurrentDate orders two yyyy-MM-dd HH:mm strings, and getCurrentDateInMillis returns
 * the present time in epoch milliseconds.
 */
package com.velnotor.livescoring.util;

import android.content.Context;

import com.velnotor.livescoring.R;
import com.velnotor.livescoring.service.LiveScoringServiceHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    public static String getDayStateForDate(Date fixtureDate, Date today, Context context) {

        Calendar fixture = Calendar.getInstance();
        Calendar todayCal = Calendar.getInstance();
        fixture.setTime(fixtureDate);
        todayCal.setTime(today);

        // Same day means same year and same day of year, in the default time zone of
        // Calendar.getInstance(); the time of day is ignored.
        boolean isToday = fixture.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) &&
                fixture.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR);

        // Convert date
        String date = "";
        String storedLang = LiveScoringServiceHandler.getLanguage();
        if (storedLang.equals("eng")) {
            // Produces a two-digit day, an abbreviated English month and a four-digit year.
            SimpleDateFormat dateSdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            date = dateSdf.format(fixtureDate);
        } else {
            int dayOfMonth = fixture.get(Calendar.DAY_OF_MONTH);
            // Calendar months count from 0, so January (0) becomes 1 to match getMonthString's
            // cases.
            String monthString = getMonthString(fixture.get(Calendar.MONTH) + 1, context); // 0-11 index
            int year = fixture.get(Calendar.YEAR);
            // The day is not zero-padded here, unlike in the English pattern.
            date = String.format("%s %s %s", dayOfMonth, monthString, year);
        }

        if (isToday) {
            // The today label replaces the formatted date entirely.
            date = getStringResource(R.string.today, context);
        }

        return date;
    }

    private static String getStringResource(int resource, Context context) {
        return context.getResources().getString(resource);
    }

    private static String getMonthString(int month, Context context) {
        // Stays empty for any month outside 1 to 12.
        String monthString = "";

        switch (month) {
            case 1:
                monthString = getStringResource(R.string.month_january, context);
                break;
            case 2:
                monthString = getStringResource(R.string.month_february, context);
                break;
            case 3:
                monthString = getStringResource(R.string.month_march, context);
                break;
            case 4:
                monthString = getStringResource(R.string.month_april, context);
                break;
            case 5:
                monthString = getStringResource(R.string.month_may, context);
                break;
            case 6:
                monthString = getStringResource(R.string.month_june, context);
                break;
            case 7:
                monthString = getStringResource(R.string.month_july, context);
                break;
            case 8:
                monthString = getStringResource(R.string.month_august, context);
                break;
            case 9:
                monthString = getStringResource(R.string.month_september, context);
                break;
            case 10:
                monthString = getStringResource(R.string.month_october, context);
                break;
            case 11:
                monthString = getStringResource(R.string.month_november, context);
                break;
            case 12:
                monthString = getStringResource(R.string.month_december, context);
                break;
        }

        return monthString;
    }

    public static int compareDateToCurrentDate(String convertedDate, String currentDate) {

        // Uses the default locale; both strings must fit this pattern to parse.
        final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        try {
            Date startDate = formatter.parse(convertedDate);
            Date endDate = formatter.parse(currentDate);

            // Negative when the first date is earlier, zero when they are equal, positive when it
            // is later.
            return startDate.compareTo(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only after a parse failure, so unparseable input reads the same as equal dates.
        return 0;
    }

    public static long getCurrentDateInMillis() {
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        // Epoch milliseconds do not depend on the calendar's time zone, so this is the current
        // instant.
        return currentLocalTime.getTime();
    }
}
