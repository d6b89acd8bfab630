/*
 * Static helpers that turn raw weather data strings into display values. They check a city name
 * against a fixed marine list, build short weekday labels, convert 12-hour times to 24-hour form,
 * map icon number strings to drawable ids for three icon sets, and abbreviate wind directions.
 * When the locale equals "af_za" (case-insensitive), weekday labels come from a built-in table and
 * wind words are not split; any other or empty locale uses the platform's day names and splits
 * compound directions. displayDate prefers the forecast cached by WeatherService and falls back to
 * today's calendar. The only shared state is two static tables filled once at class load.
 */
package com.evsalin;

import app.StringUtils;

import com.miritix.app.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


public class WeatherUtils {

    /**
     * Lookups against this list are exact and case-sensitive. Arrays.asList gives a fixed-size
     * list, so add or remove calls throw UnsupportedOperationException.
     */
    static List<String> marineLocationArrayList = Arrays.asList(new String[]{"Kaapstad", "Durban", "George", "Hermanus", "Kaappunt", "Kaapstad Internasionale Lughawe", "King Shaka Internasionale Lughawe", "Knysna", "Langebaan", "Malmesbury", "Margate", "Mosselbaai", "Ngqura", "Oos-London", "Plettenbergbaai", "Port Alfred", "Port Elizabeth", "Richardsbaai", "Riversdale", "Stilbaai", "Strand", "Uitenhage", "Vredendal"});

    /**
     * Keys 1 to 7 match Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY is 7, so a Calendar
     * field value can be used as the key directly.
     */
    private static Map<Integer, String> daysOfWeek = new HashMap<>();

    static {
        daysOfWeek.put(1, "So.");
        daysOfWeek.put(2, "Ma.");
        daysOfWeek.put(3, "Di.");
        daysOfWeek.put(4, "Wo.");
        daysOfWeek.put(5, "Do.");
        daysOfWeek.put(6, "Vr.");
        daysOfWeek.put(7, "Sa.");
    }


    public static boolean isLocationMarine(String cityName) {
        return marineLocationArrayList.contains(cityName);
    }

    /**
     * The locale test ignores case, so "AF_ZA" also takes the table path. The other branch ignores
     * the locale argument and formats with the device default locale. Example: a Monday gives
     * DAY_OF_WEEK 2, which the table maps to "Ma.".
     */
    public static String getLocalizedDisplayName(Calendar calendar, String locale) {

        if (locale.equalsIgnoreCase("af_za")) {
            return daysOfWeek.get(calendar.get(Calendar.DAY_OF_WEEK));
        } else {
            return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        }

    }

    /**
     * Converts strings such as "5:30PM" into "17:30". Input shorter than three characters returns
     * "--", and input already containing "--" is passed through unchanged. If parsing fails, the
     * stack trace is printed and the original string is returned as it came in.
     */
    public static String getTime24Hours(String time) {

        if (time.length() < 3) {

            return "--";
        }

        if (!time.contains("--")) {

            // Locale.US lets the AM/PM marker parse the same way whatever language the device
            // uses.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mmaa", Locale.US);
            SimpleDateFormat outPutFormat = new SimpleDateFormat("HH:mm");

            try {

                time = outPutFormat.format(sdf.parse(time));
            } catch (ParseException e) {

                e.printStackTrace();
            }
        }

        return time;
    }

    /**
     * Only the exact strings "1" to "35" match, so "01", " 1" or any other value returns 0. A null
     * argument throws on the first equals call. Each check runs on every call, but the values are
     * distinct, so at most one assignment changes resourceId.
     */
    public static int getWeatherIcon(String weatherIconNumber) {

        int resourceId = 0;

        resourceId = weatherIconNumber.equals("1") ? R.drawable.weather01 : resourceId;

        resourceId = weatherIconNumber.equals("2") ? R.drawable.weather02 : resourceId;

        resourceId = weatherIconNumber.equals("3") ? R.drawable.weather03 : resourceId;

        resourceId = weatherIconNumber.equals("4") ? R.drawable.weather04 : resourceId;

        resourceId = weatherIconNumber.equals("5") ? R.drawable.weather05 : resourceId;

        resourceId = weatherIconNumber.equals("6") ? R.drawable.weather06 : resourceId;

        resourceId = weatherIconNumber.equals("7") ? R.drawable.weather07 : resourceId;

        resourceId = weatherIconNumber.equals("8") ? R.drawable.weather08 : resourceId;

        resourceId = weatherIconNumber.equals("9") ? R.drawable.weather09 : resourceId;

        resourceId = weatherIconNumber.equals("10") ? R.drawable.weather10 : resourceId;

        resourceId = weatherIconNumber.equals("11") ? R.drawable.weather11 : resourceId;

        resourceId = weatherIconNumber.equals("12") ? R.drawable.weather12 : resourceId;

        resourceId = weatherIconNumber.equals("13") ? R.drawable.weather13 : resourceId;

        resourceId = weatherIconNumber.equals("14") ? R.drawable.weather14 : resourceId;

        resourceId = weatherIconNumber.equals("15") ? R.drawable.weather15 : resourceId;

        resourceId = weatherIconNumber.equals("16") ? R.drawable.weather16 : resourceId;

        resourceId = weatherIconNumber.equals("17") ? R.drawable.weather17 : resourceId;

        resourceId = weatherIconNumber.equals("18") ? R.drawable.weather18 : resourceId;

        resourceId = weatherIconNumber.equals("19") ? R.drawable.weather19 : resourceId;

        resourceId = weatherIconNumber.equals("20") ? R.drawable.weather20 : resourceId;

        resourceId = weatherIconNumber.equals("21") ? R.drawable.weather21 : resourceId;

        resourceId = weatherIconNumber.equals("22") ? R.drawable.weather22 : resourceId;

        resourceId = weatherIconNumber.equals("23") ? R.drawable.weather23 : resourceId;

        resourceId = weatherIconNumber.equals("24") ? R.drawable.weather24 : resourceId;

        resourceId = weatherIconNumber.equals("25") ? R.drawable.weather25 : resourceId;

        resourceId = weatherIconNumber.equals("26") ? R.drawable.weather26 : resourceId;

        resourceId = weatherIconNumber.equals("27") ? R.drawable.weather27 : resourceId;

        resourceId = weatherIconNumber.equals("28") ? R.drawable.weather28 : resourceId;

        resourceId = weatherIconNumber.equals("29") ? R.drawable.weather29 : resourceId;

        resourceId = weatherIconNumber.equals("30") ? R.drawable.weather30 : resourceId;

        resourceId = weatherIconNumber.equals("31") ? R.drawable.weather31 : resourceId;

        resourceId = weatherIconNumber.equals("32") ? R.drawable.weather32 : resourceId;

        resourceId = weatherIconNumber.equals("33") ? R.drawable.weather33 : resourceId;

        resourceId = weatherIconNumber.equals("34") ? R.drawable.weather34 : resourceId;

        resourceId = weatherIconNumber.equals("35") ? R.drawable.weather35 : resourceId;

        return resourceId;
    }

    /**
     * Uses the same 1 to 35 numbering and the same fallback of 0 as getWeatherIcon, but for the
     * forecast icon set.
     */
    public static int getWeatherForeCastIcon(String weatherIconNumber) {

        int resourceId = 0;

        resourceId = weatherIconNumber.equals("1") ? R.drawable._01weather01 : resourceId;

        resourceId = weatherIconNumber.equals("2") ? R.drawable._01weather02 : resourceId;

        resourceId = weatherIconNumber.equals("3") ? R.drawable._01weather03 : resourceId;

        resourceId = weatherIconNumber.equals("4") ? R.drawable._01weather04 : resourceId;

        resourceId = weatherIconNumber.equals("5") ? R.drawable._01weather05 : resourceId;

        resourceId = weatherIconNumber.equals("6") ? R.drawable._01weather06 : resourceId;

        resourceId = weatherIconNumber.equals("7") ? R.drawable._01weather07 : resourceId;

        resourceId = weatherIconNumber.equals("8") ? R.drawable._01weather08 : resourceId;

        resourceId = weatherIconNumber.equals("9") ? R.drawable._01weather09 : resourceId;

        resourceId = weatherIconNumber.equals("10") ? R.drawable._01weather10 : resourceId;

        resourceId = weatherIconNumber.equals("11") ? R.drawable._01weather11 : resourceId;

        resourceId = weatherIconNumber.equals("12") ? R.drawable._01weather12 : resourceId;

        resourceId = weatherIconNumber.equals("13") ? R.drawable._01weather13 : resourceId;

        resourceId = weatherIconNumber.equals("14") ? R.drawable._01weather14 : resourceId;

        resourceId = weatherIconNumber.equals("15") ? R.drawable._01weather15 : resourceId;

        resourceId = weatherIconNumber.equals("16") ? R.drawable._01weather16 : resourceId;

        resourceId = weatherIconNumber.equals("17") ? R.drawable._01weather17 : resourceId;

        resourceId = weatherIconNumber.equals("18") ? R.drawable._01weather18 : resourceId;

        resourceId = weatherIconNumber.equals("19") ? R.drawable._01weather19 : resourceId;

        resourceId = weatherIconNumber.equals("20") ? R.drawable._01weather20 : resourceId;

        resourceId = weatherIconNumber.equals("21") ? R.drawable._01weather21 : resourceId;

        resourceId = weatherIconNumber.equals("22") ? R.drawable._01weather22 : resourceId;

        resourceId = weatherIconNumber.equals("23") ? R.drawable._01weather23 : resourceId;

        resourceId = weatherIconNumber.equals("24") ? R.drawable._01weather24 : resourceId;

        resourceId = weatherIconNumber.equals("25") ? R.drawable._01weather25 : resourceId;

        resourceId = weatherIconNumber.equals("26") ? R.drawable._01weather26 : resourceId;

        resourceId = weatherIconNumber.equals("27") ? R.drawable._01weather27 : resourceId;

        resourceId = weatherIconNumber.equals("28") ? R.drawable._01weather28 : resourceId;

        resourceId = weatherIconNumber.equals("29") ? R.drawable._01weather29 : resourceId;

        resourceId = weatherIconNumber.equals("30") ? R.drawable._01weather30 : resourceId;

        resourceId = weatherIconNumber.equals("31") ? R.drawable._01weather31 : resourceId;

        resourceId = weatherIconNumber.equals("32") ? R.drawable._01weather32 : resourceId;

        resourceId = weatherIconNumber.equals("33") ? R.drawable._01weather33 : resourceId;

        resourceId = weatherIconNumber.equals("34") ? R.drawable._01weather34 : resourceId;

        resourceId = weatherIconNumber.equals("35") ? R.drawable._01weather35 : resourceId;

        return resourceId;
    }

    /**
     * Uses the same numbering and fallback of 0 as the other icon lookups, mapping to the tablet
     * drawable set.
     */
    public static int getWeatherForeCastIconTablet(String weatherIconNumber) {

        int resourceId = 0;

        resourceId = weatherIconNumber.equals("1") ? R.drawable.weather01_tablet : resourceId;

        resourceId = weatherIconNumber.equals("2") ? R.drawable.weather02_tablet : resourceId;

        resourceId = weatherIconNumber.equals("3") ? R.drawable.weather03_tablet : resourceId;

        resourceId = weatherIconNumber.equals("4") ? R.drawable.weather04_tablet : resourceId;

        resourceId = weatherIconNumber.equals("5") ? R.drawable.weather05_tablet : resourceId;

        resourceId = weatherIconNumber.equals("6") ? R.drawable.weather06_tablet : resourceId;

        resourceId = weatherIconNumber.equals("7") ? R.drawable.weather07_tablet : resourceId;

        resourceId = weatherIconNumber.equals("8") ? R.drawable.weather08_tablet : resourceId;

        resourceId = weatherIconNumber.equals("9") ? R.drawable.weather09 : resourceId;

        resourceId = weatherIconNumber.equals("10") ? R.drawable.weather10_tablet : resourceId;

        resourceId = weatherIconNumber.equals("11") ? R.drawable.weather11_tablet : resourceId;

        resourceId = weatherIconNumber.equals("12") ? R.drawable.weather12_tablet : resourceId;

        resourceId = weatherIconNumber.equals("13") ? R.drawable.weather13_tablet : resourceId;

        resourceId = weatherIconNumber.equals("14") ? R.drawable.weather14_tablet : resourceId;

        resourceId = weatherIconNumber.equals("15") ? R.drawable.weather15_tablet : resourceId;

        resourceId = weatherIconNumber.equals("16") ? R.drawable.weather16_tablet : resourceId;

        resourceId = weatherIconNumber.equals("17") ? R.drawable.weather17_tablet : resourceId;

        resourceId = weatherIconNumber.equals("18") ? R.drawable.weather18_tablet : resourceId;

        resourceId = weatherIconNumber.equals("19") ? R.drawable.weather19_tablet : resourceId;

        resourceId = weatherIconNumber.equals("20") ? R.drawable.weather20_tablet : resourceId;

        resourceId = weatherIconNumber.equals("21") ? R.drawable.weather21_tablet : resourceId;

        resourceId = weatherIconNumber.equals("22") ? R.drawable.weather22_tablet : resourceId;

        resourceId = weatherIconNumber.equals("23") ? R.drawable.weather23_tablet : resourceId;

        resourceId = weatherIconNumber.equals("24") ? R.drawable.weather24_tablet : resourceId;

        resourceId = weatherIconNumber.equals("25") ? R.drawable.weather25_tablet : resourceId;

        resourceId = weatherIconNumber.equals("26") ? R.drawable.weather26_tablet : resourceId;

        resourceId = weatherIconNumber.equals("27") ? R.drawable.weather27_tablet : resourceId;

        resourceId = weatherIconNumber.equals("28") ? R.drawable.weather28_tablet : resourceId;

        resourceId = weatherIconNumber.equals("29") ? R.drawable.weather29_tablet : resourceId;

        resourceId = weatherIconNumber.equals("30") ? R.drawable.weather30_tablet : resourceId;

        resourceId = weatherIconNumber.equals("31") ? R.drawable.weather31_tablet : resourceId;

        resourceId = weatherIconNumber.equals("32") ? R.drawable.weather32_tablet : resourceId;

        resourceId = weatherIconNumber.equals("33") ? R.drawable.weather33_tablet : resourceId;

        resourceId = weatherIconNumber.equals("34") ? R.drawable.weather34_tablet : resourceId;

        resourceId = weatherIconNumber.equals("35") ? R.drawable.weather35_tablet : resourceId;

        return resourceId;
    }


    /**
     * Returns the upper-cased first letter of each word. Outside af_za, each lowercase "south",
     * "north", "west" or "east" gets a space after it. For example, "southwest" becomes "south
     * west ", splits into ["south", "west"], yields "sw", and returns "SW". The replacement is
     * case-sensitive, so "SouthWest" stays one word and gives "S".
     */
    public static String getShortWindDirectionAF(String windDirection, WeatherConfig weatherConfig) {

        // A null or empty config locale becomes "", which takes the splitting path below.
        String locale = StringUtils.isNotEmpty(weatherConfig.getLocale()) ? weatherConfig.getLocale() : "";

        if (!locale.equalsIgnoreCase("af_za")) {

            // split compound directions such as "southwest" into separate words
            ArrayList<String> numbers = new ArrayList<>();
            numbers.add("south");
            numbers.add("north");
            numbers.add("west");
            numbers.add("east");

            for (String l : numbers) {

                windDirection = windDirection.replace(l, l + " ");

            }
        }
        String line = windDirection;

        // split drops trailing empty strings, so the space appended after the last direction word
        // adds no extra entry. A leading space or an empty input produces an empty first word, and
        // charAt(0) then throws.
        String[] words = line.split("\\s+");

        String shortWindDirection = "";

        for (int i = 0; i < words.length; i++) {

            char c = words[i].charAt(0);
            shortWindDirection += c;
        }

        return shortWindDirection.toUpperCase();
    }


    /**
     * i is a day offset from today and is also used as the index into the cached forecast list.
     * get(i) throws when i is not below the list size, and substring throws if a weekday name is
     * shorter than 2 or 3 characters.
     */
    public static String displayDate(int i, WeatherConfig weatherConfig) {

        // A forecast held by WeatherService wins over the calendar so labels match the forecast
        // rows. A null or empty forecast falls through to the computed date.
        if (WeatherService.getCurrentForecast() != null && WeatherService.getCurrentForecast().getForecastList().size() > 0) {

            String locale = StringUtils.isNotEmpty(weatherConfig.getLocale()) ? weatherConfig.getLocale() : "";

            if (locale.equalsIgnoreCase("af_za")) {

                return WeatherService.getCurrentForecast().getForecastList().get(i).getWeekDay().substring(0, 2);
            } else {

                return WeatherService.getCurrentForecast().getForecastList().get(i).getWeekDay().substring(0, 3);
            }

        } else {

            // Adding to DAY_OF_YEAR rolls over month and year ends. For example, i = 1 on a
            // Saturday gives Sunday, which is "So." for af_za.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, i);

            String locale = StringUtils.isNotEmpty(weatherConfig.getLocale()) ? weatherConfig.getLocale() : "";

            return getLocalizedDisplayName(calendar, locale);
        }


    }

    /**
     * Only the eight exact upper-case codes N, S, E, W, NE, NW, SE and SW are mapped. Any other
     * input, including three-letter codes such as "SSW" or lower-case codes, leaves rId at 0
     * before it is passed to App.string.
     */
    public static String getShortWindDirection(String windDirection) {

        int rId = 0;

        rId = windDirection.equals("N") ? R.string.N : rId;

        rId = windDirection.equals("S") ? R.string.S : rId;

        rId = windDirection.equals("E") ? R.string.E : rId;

        rId = windDirection.equals("W") ? R.string.W : rId;

        rId = windDirection.equals("NE") ? R.string.NE : rId;

        rId = windDirection.equals("NW") ? R.string.NW : rId;

        rId = windDirection.equals("SE") ? R.string.SE : rId;

        rId = windDirection.equals("SW") ? R.string.SW : rId;

        return App.string(rId);
    }

    /**
     * Uses the same string resources as getShortWindDirection, so both return the same text for a
     * given code.
     */
    public static String getLongWindDirection(String windDirection) {

        // Matching follows getShortWindDirection exactly, so unmatched codes also pass 0 to
        // App.string.
        int rId = 0;

        rId = windDirection.equals("N") ? R.string.N : rId;

        rId = windDirection.equals("S") ? R.string.S : rId;

        rId = windDirection.equals("E") ? R.string.E : rId;

        rId = windDirection.equals("W") ? R.string.W : rId;

        rId = windDirection.equals("NE") ? R.string.NE : rId;

        rId = windDirection.equals("NW") ? R.string.NW : rId;

        rId = windDirection.equals("SE") ? R.string.SE : rId;

        rId = windDirection.equals("SW") ? R.string.SW : rId;

        return App.string(rId);
    }
}
